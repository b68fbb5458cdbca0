package com.prinotix.data.api;

import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.MemberOrderInfo;
import com.prinotix.data.dto.MemberSpecail;
import com.prinotix.data.dto.Promotion;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.data.dto.TestMarketGradeSubjectBean;
import com.prinotix.data.dto.UserInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * These are server API calls. Most return the raw JSON response object; a few return typed beans
 * instead.
 */
public interface IApiService {
    public JSONObject checkUpdate(int versionCode);

    public JSONObject historyRecord(int bid, int pageSize);

    public JSONObject selectDXH(String title, String designer);

    public JSONObject updateUserEquipment(String token, String designer);

    public JSONObject confirmLogin(UserInfo info);

    public JSONObject phoneVerify(String phone );

    public JSONObject grantLogin(UserInfo info);

    public JSONObject bindWeChat(String id, String phone);

    public JSONObject questKnowledge(String sid);

    public JSONObject questShare(String sid);

    public JSONObject dxhke(String title);

    public JSONObject dxhkeOrder(String orderId);

    public JSONObject getDXHKeStatus(String openId);

    public JSONObject removeHistory(String id);

    public JSONObject clearHistory();

    public JSONObject userPraise(String sid, int type);

    public JSONObject userComment(String sid, int score, String content, String nickName, String avatar, String openID, String time);

    public JSONObject notices(String userId);

    public JSONObject urlBrowse(String url, int type);

    public JSONObject cleanNotices(String openID);

    /**
     * This takes prepared form pairs rather than typed arguments, so the caller builds the full
     * field list.
     */
    public JSONObject testMarketDownloadCount(List<NameValuePair> params);

    public JSONObject userCommentPraise(String sid, int type, String nick);

    public JSONObject getComment(String sid, int type, int i, int num);

    public JSONObject insertDxhComment(List<NameValuePair> params, List<NameValuePair> files);

    public JSONObject insertDxhCommentPraise(String guid, String type);

    public JSONObject selectDxhComments(String iid, int i, int num, String type);

    public JSONObject getOneComment(String sidcomment, int i, int length, int i1);

    public JSONObject getPressInfo(String province, String city);

    /**
     * Members declared without public are still public, as every interface member is.
     */
    JSONObject obtainFavorites(String userId, String key, String type, int page, int size);

    JSONObject updateUserJHPassword(List<NameValuePair> params);

    JSONObject getActivity(String acticvity);

    /**
     * This takes the same argument type as getActivity but returns a Promotion bean instead of
     * JSON.
     */
    Promotion getActivityObject(String acticvity);

    JSONObject openQuestion(String sid);

    JSONObject getPressHistorylist(String province, String city, int page, int size);

    JSONObject haveNewMessage(String token,String year);

    JSONObject obtainMessageforAndroid(String userId, int page, int size);

    JSONObject selectUserPressLabel(String loginToken);

    JSONObject editUserInfo(List<NameValuePair> params, List<NameValuePair> files);

    JSONObject addUserRegion(List<NameValuePair> params);

    JSONObject editUserHeadNickName(List<NameValuePair> params, List<NameValuePair> localheadicon);

    JSONObject deleteCommentNotice(List<NameValuePair> params);

    JSONObject editDXHLog(List<NameValuePair> params);

    /**
     * Row ids are passed as longs here, while most other calls take ids as strings.
     */
    JSONObject deletePhotoHistory(String token, List<Long> ids);

    JSONObject takePhotoHistory(String token, long startRowid);

    JSONObject photoHistoryClear(String token);

    JSONObject favoritesQuest(List<NameValuePair> params);

    JSONObject obtainStinger();

    JSONObject selectQuestKnowInfoBySid(String sid, String guide);

    public JSONObject selectQuestKnowInfoBySidNew(String sid, String guide);

    JSONObject getTouTiaoComments(String sid);

    JSONObject getTouTiaoUpdated(String sid, String date);

    public JSONObject getQuestBySID(String sid);

    JSONObject getlist(String stata, int start, int stop);

    /**
     * From here down, results are typed beans rather than JSONObject.
     */
    TestMarketGradeSubjectBean getTestMarketGradeSubjects(String openId);

    TestMarkMainBean getTestMarketMainData(String subjectId, String openId, String nianjiId);

    MemberOrderInfo createVipOrder(String skuId);

    MemberInfo getUserVip();

    MemberSpecail getMemberSpecail();
}
