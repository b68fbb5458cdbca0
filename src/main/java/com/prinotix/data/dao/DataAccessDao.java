/*
 * Keeps the signed-in user's profile, VIP data and several app flags in private SharedPreferences
 * files, and wraps HttpRequest calls for login, password change and favourites, turning their JSON
 * replies into booleans or DTOs. One process-wide instance comes from getInstance(), and
 * init(Context) must run on it first, because every preference read and every header map needs
 * mContext. getHttpGetHeader builds a map from the stored token and openId plus call type and app
 * version, then adds a DXHEnc signature. The two login methods merge the server reply into the
 * UserInfo and persist it through saveUserInfo, which checkUserInfo later reads back.
 */
package com.prinotix.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.renrevex.app.AppVersionHelper;
import com.renrevex.enc.DXHEnc;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.data.dto.QuestList;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataAccessDao implements IRenreVexDao {
	/**
	 * Each SHARE_/UPDATE/NEW_PROMOTION/PROMOTION_FIRST_ENTER/TOP_NEWS_COUNT constant names a
	 * separate preferences file, and the KEY_ and NEW_PROMOTION_ constants are keys inside them.
	 */
	private static final String SHARE_USERINFO = "SHARE_USERINFO";
	private static final String KEY_UPDATE = "newVersion";
	private static final String SHARE_PUBLISH_NAME = "PUBLISH_NAME";
	private static final String KEY_PUBLISH_NAME = "KEY_NAME";
	private static final String UPDATE = "update";
	private static final String ALI_OSS = "ali-oss";
	private static final String ALI_OSS_TOKEN_BEAN = "ali-oss-token-bean";
	/**
	 * NEW_PROMOTION is both a file name and the key for the promotion body within that file.
	 */
	private static final String NEW_PROMOTION = "new_promotion";
	private static final String NEW_PROMOTION_ID = "new_promotion_id";
	private static final String NEW_PROMOTION_IMG_URL = "new_promotion_img_url";
	private static final String NEW_PROMOTION_TITLE = "new_promotion_title";
	private static final String PROMOTION_FIRST_ENTER = "PROMOTION_FIRST_ENTER";
	private static final String KEY_PROMOTION_FIRST_ENTER = "KEY_PROMOTION_FIRST_ENTER";
	
	private static final String TOP_NEWS_COUNT = "top_news_count";
	private boolean DEBUG = false;
	private Context mContext;
	/**
	 * Replaced with a fresh copy from preferences on every getUserInfo call, so it does not act as
	 * a cache.
	 */
	private UserInfo mUserInfo = null;
	/**
	 * Sent as "call-type" in every header map; keeps this default until setCallType is called.
	 */
	private String mCallType = "android-jingshi";
	
	/**
	 * Used by the holder below, so the singleton has no Context until init is called.
	 */
	public DataAccessDao() {
	}
	
	public DataAccessDao(Context context) {
		mContext = context;
	}

	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 * The holder class is only initialised on the first getInstance call, and JVM class
	 * initialisation makes that creation happen once even across threads.
	 */
	private static class InstanceHolder {
		public static final DataAccessDao INSTANCE = new DataAccessDao();
	}

	public static DataAccessDao getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public void setCallType(String callType){
		mCallType = callType;
	}
	
	/**
	 * Token and openId come from the singleton's preferences, not this instance's, so the
	 * singleton must have been initialised even when this object was built with its own Context.
	 */
	private Map<String, String> getLftHttpRequestParam() {
		String token = DataAccessDao.getInstance().getUserInfo().getToken();
		String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("openId", openId);
		params.put("call-type", mCallType);
		params.put("versionName", AppVersionHelper.get(mContext).getVersionName());
		params.put("versionCode", AppVersionHelper.get(mContext).getVersionCode()+"");
		return params;
	}

	/**
	 * Returns six entries: token, openId, call-type, versionName, versionCode and a signature
	 * computed by DXHEnc from the URL and the token.
	 */
	public Map<String, String> getHttpGetHeader(String url) {
		Map<String, String> params = getLftHttpRequestParam();
		String token = params.get("token");
		
		String signature = DXHEnc.encodeUrl(mContext, url,
				token);
		params.put("signature", signature);
		return params;
	}
	
	/**
	 * Same map as the URL variant, but the signature is computed over the name/value pairs instead
	 * of a URL.
	 */
	public Map<String, String> getHttpGetHeader(List<NameValuePair> pairs) {
		Map<String, String> params = getLftHttpRequestParam();
		String token = params.get("token");
		String signature = DXHEnc.encodeWithPairs(mContext, pairs,
				token);
		params.put("signature", signature);
		return params;
	}

	public String getPublishName() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARE_PUBLISH_NAME, Context.MODE_PRIVATE);
		// Returns an empty string when no publish name has been saved.
		return preferences.getString(KEY_PUBLISH_NAME, "");
	}
	
	public void setPublishName(String publishName) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARE_PUBLISH_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(KEY_PUBLISH_NAME, publishName);
		edit.commit();
	}
	

	/**
	 * Always builds a new UserInfo; a missing key yields "" for strings and 0 for numbers, so
	 * after clearUserInfo the token and openId are empty strings rather than null.
	 */
	public UserInfo checkUserInfo() {
		UserInfo userInfo = new UserInfo();
		SharedPreferences prefereces = mContext.getSharedPreferences(SHARE_USERINFO,
				Context.MODE_PRIVATE);
		String token = prefereces.getString("token", "");
		String source = prefereces.getString("source", "");
		String nickName = prefereces.getString("nickName", "");
		int sex = prefereces.getInt("sex", 0);
		String phone = prefereces.getString("phone", "");
		String qq = prefereces.getString("qq", "");
		String head = prefereces.getString("head", "");
		prefereces.getString("jhPassWord", "");
		String custodyPassword = prefereces.getString("custodyPassword", "");
		int saveTime = prefereces.getInt("saveTime", 0);
		String externalToken = prefereces.getString("externalToken", "");
		int grade = prefereces.getInt("grade", 0);
		String vip=prefereces.getString("vip","");
		userInfo.setToken(token);
		userInfo.setSource(source);
		userInfo.setNickName(nickName);
		userInfo.setSex(sex);
		userInfo.setPhone(phone);
		userInfo.setQq(qq);
		userInfo.setHead(head);
		userInfo.setSaveTime(saveTime);
		userInfo.setGrade(grade);
		userInfo.setExternalToken(externalToken);
		userInfo.setOpenId(prefereces.getString("openId", ""));
		userInfo.setCustodyPassword(custodyPassword);
		userInfo.setVip(vip);
		return userInfo;
	}

	@Override
	public UserInfo getUserInfo() {
		// checkUserInfo never returns null, so the else branch is the one taken.
		UserInfo userInfo = checkUserInfo();
		if (userInfo == null) {
			mUserInfo = new UserInfo();
			return mUserInfo;
		} else {
			mUserInfo = userInfo;
		}
		return mUserInfo;
	}
	/**
	 * 更新VIP信息
	 * @param memberInfo
	 */
	public void updateMemberInfo(MemberInfo memberInfo){
		//先取出
		UserInfo userInfo=getUserInfo();
		// The VIP field holds the member object serialised as a JSON string; any serialisation or
		// save failure is swallowed and leaves the stored profile unchanged.
		try {
			//转成JSON字符串保持
			userInfo.setVip(JSON.toJSONString(memberInfo));
			saveUserInfo(userInfo);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取VIP信息
	 * @return
	 */
	public MemberInfo getMemberInfo(){
		UserInfo userInfo=getUserInfo();
		// Because checkUserInfo defaults "vip" to "", an empty string means nothing is stored;
		// both that case and a parse failure return null.
		if(userInfo.getVip().length()>0){
			try {
				return JSON.parseObject(userInfo.getVip(), MemberInfo.class);
			} catch (Exception e) {
			}
		}
		return null;
	}
	

	/**
	 * Overwrites every listed key in one commit; putString with a null value removes that key, so
	 * it reads back as "" later.
	 */
	@Override
	public void saveUserInfo(UserInfo userInfo) {
		SharedPreferences prefereces = mContext.getSharedPreferences(SHARE_USERINFO,
				Context.MODE_PRIVATE);
		Editor edit = prefereces.edit();
		edit.putString("token", userInfo.getToken());
		edit.putString("source", userInfo.getSource());
		edit.putString("nickName", userInfo.getNickName());
		edit.putInt("sex", userInfo.getSex());
		edit.putString("phone", userInfo.getPhone());
		edit.putString("qq", userInfo.getQq());
		edit.putString("head", userInfo.getHead());
		edit.putInt("grade", userInfo.getGrade());
		// The stored time is the current millisecond clock narrowed to int, so only its low 32
		// bits are kept.
		edit.putInt("saveTime", (int) System.currentTimeMillis());
		edit.putString("macAddress", userInfo.getMacAddress());
		edit.putString("openId", userInfo.getOpenId());
		edit.putString("externalToken", userInfo.getExternalToken());
		edit.putString("custodyPassword", userInfo.getCustodyPassword());
		//VIP
		edit.putString("vip", userInfo.getVip());
		edit.commit();
	}

	/**
	 * Returns null when the request or the parse throws, so callers must check before use; the
	 * exception is only printed.
	 */
	@Override
	public QuestList getStowQuests(String userId, String startTime,
			String endTime, int page, int rows) {

		QuestList questList = null;
		try {
			String result = HttpRequest.getInstance().obtainFavorites(userId,
					startTime, endTime, page, rows).toString();
			questList = JSON.parseObject(result, QuestList.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return questList;
	}

	/**
	 * When no external token is set, the current token is sent in its place.
	 */
	public boolean updateUserInfo(UserInfo userInfo) throws Exception {
		if (userInfo.getExternalToken() == null
				|| userInfo.getExternalToken().length() == 0) {
			userInfo.setExternalToken(userInfo.getToken());
		}
		JSONObject response = HttpRequest.getInstance().confirmLogin(userInfo);

		boolean loginSuccess = false;

		// A missing "success" field makes getBoolean throw, and that exception leaves the method
		// because it is outside the inner try.
		if (response != null && response.getBoolean("success")) {
			// Fields are copied in order and the first missing one throws; for example a reply
			// without "phone" updates head, nickName and source, keeps the old grade, token,
			// openId, password and vip, and is still saved with a true result.
			try {
				userInfo.setHead(response.getString("head"));
				userInfo.setNickName(response.getString("nickName"));
				userInfo.setSource(response.getString("source"));
				userInfo.setPhone(response.getString("phone"));
				userInfo.setGrade(response.getInt("grade"));
				userInfo.setToken(response.getString("token"));
				userInfo.setOpenId(response.getString("openId"));
				userInfo.setCustodyPassword(response.getString("custodyPassword"));
				userInfo.setVip(response.getString("vip"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			saveUserInfo(userInfo);
			loginSuccess =  true;
		} else {
			loginSuccess =  false;
		}
		return loginSuccess;
	}
	
	/**
	 * Same flow as updateUserInfo, but through grantLogin instead of confirmLogin.
	 */
	public boolean uploadUserInfo(UserInfo userInfo) throws Exception {
		if (userInfo.getExternalToken() == null
				|| userInfo.getExternalToken().length() == 0) {
			userInfo.setExternalToken(userInfo.getToken());
		}
		JSONObject response = HttpRequest.getInstance().grantLogin(userInfo);

		boolean loginSuccess = false;

		if (response != null && response.getBoolean("success")) {
			try {
				userInfo.setHead(response.getString("head"));
				userInfo.setNickName(response.getString("nickName"));
				userInfo.setSource(response.getString("source"));
				userInfo.setPhone(response.getString("phone"));
				userInfo.setGrade(response.getInt("grade"));
				userInfo.setToken(response.getString("token"));
				userInfo.setOpenId(response.getString("openId"));
				userInfo.setCustodyPassword(response.getString("custodyPassword"));
				userInfo.setVip(response.getString("vip"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			saveUserInfo(userInfo);
			loginSuccess = true;
		} else {
			loginSuccess = false;
		}
		return loginSuccess;
	}

	@Override
	public void clearUserInfo() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARE_USERINFO, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		try {
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean modifyJHPassword(UserInfo userInfo){
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("jhPassword", userInfo.getCustodyPassword()));
		try {
			JSONObject response = HttpRequest.getInstance().updateUserJHPassword(params);
			if(response!=null&&response.getBoolean("success")){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public QuestInfo getQuestInfo(QuestInfo quest, UserInfo userInfo){
		JSONObject resp = HttpRequest.getInstance().selectDXH(userInfo.getOpenIdEncoded(), quest.getDxh());
		if(resp != null)
			try {
				System.out.println(resp);
				if(resp.getBoolean("success")){
					QuestInfo result = new QuestInfo();
					int favorCount = resp.getInt("favoritsCount");
					String sid = resp.getString("sid");
					result.setFavoritsCount(favorCount);
					result.setSid(sid);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	
	@Override
	public boolean stowQuestByAction(QuestInfo questInfo, int action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("userId", questInfo.getUserId()));
		params.add(new BasicNameValuePair("dxh", questInfo.getDxh()));
		params.add(new BasicNameValuePair("action", action+""));
		params.add(new BasicNameValuePair("sid", questInfo.getSid()+""));
		try {
			JSONObject response = HttpRequest.getInstance().favoritesQuest(params);
			if(response!=null&&response.getBoolean("success")){
				return true;
			}
		} catch (Exception e) {
			AppLogger.log(e.toString());
		}
		return false;
	}

	@Override
	public boolean deleteStowQuestsByDXHs(UserInfo userInfo, List<String> dxhs) {
		boolean deleteSuccess = false;
		String dxhString = "";
		// Joins ids with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an empty
		// list sends an empty string.
		for (int i = 0; i < dxhs.size(); i++) {
			if (i != (dxhs.size() - 1)) {
				dxhString += dxhs.get(i) + ",";
			} else {
				dxhString += dxhs.get(i);
			}
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("dxh", dxhString));
		// Action "0" is sent in the same favoritesQuest call that stowQuestByAction uses.
		params.add(new BasicNameValuePair("action", "0"));
		try {
			JSONObject response = HttpRequest.getInstance().favoritesQuest(params);
			if (response != null) {
				boolean responseFlag = response.getBoolean("success");
				if (responseFlag) {
					deleteSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteSuccess;
	}

	public void saveTopNewsCount(int count){
		SharedPreferences preferences = mContext.getSharedPreferences(TOP_NEWS_COUNT, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(TOP_NEWS_COUNT, count);
		editor.commit();
	}
	
	public Integer getTopNewsCount(){
		SharedPreferences preferences = mContext.getSharedPreferences(TOP_NEWS_COUNT, Context.MODE_PRIVATE);
		// -1 means no count has been saved yet, which keeps it distinct from a saved 0.
		return preferences.getInt(TOP_NEWS_COUNT, -1);
	}
	
	public String getNewPromotionId(){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		return preferences.getString(NEW_PROMOTION_ID, "");
	}

	public void saveNewPromotionId(String id){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(NEW_PROMOTION_ID, id);
		editor.commit();
	}
	
	public void saveNewPromotion(String promotion){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(NEW_PROMOTION, promotion);
		editor.commit();
	}
	
	/**
	 * Sets the flag to true; only clearPromotionFirstEnter or clearLocalPromotion turn it back to
	 * the false default.
	 */
	public void promotionFirstEnter(){
		SharedPreferences preferences = mContext.getSharedPreferences(PROMOTION_FIRST_ENTER, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(KEY_PROMOTION_FIRST_ENTER, true);
		editor.commit();
	}
	
	public void clearPromotionFirstEnter(){
		SharedPreferences preferences = mContext.getSharedPreferences(PROMOTION_FIRST_ENTER, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public boolean isPromotionFirstEnter(){
		SharedPreferences preferences = mContext.getSharedPreferences(PROMOTION_FIRST_ENTER, Context.MODE_PRIVATE);
		return preferences.getBoolean(KEY_PROMOTION_FIRST_ENTER, false);
	}
	
	public String getNewPromotion() {
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		return preferences.getString(NEW_PROMOTION, "");
	}
	
	/**
	 * Wipes the promotion id, body and image URL together, then resets the first-enter flag too,
	 * so both promotion files are cleared.
	 */
	public void clearLocalPromotion(){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		clearPromotionFirstEnter();
	}
	
	public void savePromotionImgUrl(String imgUrl){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(NEW_PROMOTION_IMG_URL, imgUrl);
		editor.commit();
	}
	
	public String getPromotionImgUrl(){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		return preferences.getString(NEW_PROMOTION_IMG_URL, "");
	}

	public String getNewPromotionTitle(){
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_PROMOTION, Context.MODE_PRIVATE);
		// The title is only read here; the built-in text is returned whenever the key is absent.
		return preferences.getString(NEW_PROMOTION_TITLE, "示例应用有新活动啦~");
	}
	
	/**
	 * Stores the flag exactly as given; hasNewVersion reads false until this has been called with
	 * true.
	 */
	public void findNewVersion(boolean findNew) {
		SharedPreferences preferences = mContext.getSharedPreferences(UPDATE,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if(findNew){
			editor.putBoolean(KEY_UPDATE, true);
		}else{
			editor.putBoolean(KEY_UPDATE,false);
		}
		editor.commit();
	}

	public boolean hasNewVersion() {
		SharedPreferences preferences = mContext.getSharedPreferences(UPDATE,Context.MODE_PRIVATE);
		return preferences.getBoolean(KEY_UPDATE, false);
	}
}
