/*
 * Finishes a WeChat login and reports its result to the rest of the app. The WeChat SDK hands the
 * launching intent to onResp, which builds the token URL from the returned code and runs
 * accessTokenTask on TaskExecutor. That task exchanges the code for an access token and open id,
 * then fetches the profile and fills the UserInfo loaded in onCreate. Every outcome ends in
 * finishLogin, which posts a sticky EventLogin and finishes the activity on the main thread. The
 * static tokenUrl must be set before the task runs, because the task reads it from a worker
 * thread.
 */
package com.renrevex.jingshi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventLogin;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// 微信应用的ID（appID）
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	// 微信应用的秘钥（AppSecret）
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	// https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
	public static String tokenUrlTemplate = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	/**
	 * Written by onResp just before accessTokenTask is queued, and read by requestAccessToken on
	 * the worker thread.
	 */
	private static String tokenUrl = "";
	// https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
	public static String userInfoUrlTemplate = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private IWXAPI wxApi;
	private BaseResp pendingResp = null;
	/**
	 * Created with the activity, so its Runnables run on the main thread even when finishLogin is
	 * called from the worker thread.
	 */
	Handler handler = new Handler();
	/**
	 * Read from DataAccessDao in onCreate, filled in by requestUserInfo, and attached to each
	 * EventLogin.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// The SDK reads the launching intent and calls back into onReq or onResp on this handler.
		wxApi.handleIntent(getIntent(), this);
		userInfo = DataAccessDao.getInstance().getUserInfo();
	}

	/**
	 * Both HTTP calls block, so they run here through TaskExecutor rather than on the main thread.
	 */
	public Runnable accessTokenTask = new Runnable() {

		@Override
		public void run() {
			requestAccessToken();

		}
	};

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the activity just closes.
		finish();
	}

	/**
	 * Each value is URL-encoded before it is put into the template, so a code of "a b" goes in as
	 * "a+b".
	 */
	public static String buildTokenUrl(String code) {
		// Work on a copy so the placeholders survive for the next login
		String url = tokenUrlTemplate.replace("APPID",
				encodeUrl(APP_ID));
		url = url.replace("SECRET",
				encodeUrl(APP_SECRET));
		url = url.replace("CODE", encodeUrl(code));

		return url;
	}

	/**
	 * Finishing is posted to the handler because this method is also reached from the worker
	 * thread. An empty message leaves the event's message unset.
	 */
	private void finishLogin(final boolean success, final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		});

		EventLogin loginEvent = new EventLogin();
		loginEvent.setSucess(success);
		if (!TextUtils.isEmpty(message)) {
			loginEvent.setMessage(message);
		}
		loginEvent.setUserInfo(userInfo);
		EventBusUtils.postSticky(loginEvent);
	}

	/**
	 * Any non-200 status or exception leaves the token or open id empty. The method still goes on
	 * to fetch the profile, and that request then reports the failure. Body lines are joined
	 * without separators, which is enough for JSON parsing.
	 */
	private void requestAccessToken() {
		String accessToken = "";
		String openId = "";
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(tokenUrl);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				is.close();
				String result = stringBuffer.toString();
				JSONObject json = new JSONObject(result);
				accessToken = (String) json.get("access_token");
				openId = (String) json.get("openid");

			} else {
				accessToken = "";
				openId = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			openId = "";
		}
		// Sits after the try block, so the client's connections are released after both success
		// and a caught exception.
		client.getConnectionManager().shutdown();
		String userInfoRequestUrl = buildUserInfoUrl(accessToken, openId);
		requestUserInfo(userInfoRequestUrl);
	}

	public static String buildUserInfoUrl(String accessToken, String openId) {
		// Work on a copy so the placeholders survive for the next login
		String url = userInfoUrlTemplate.replace("ACCESS_TOKEN",
				encodeUrl(accessToken));
		url = url.replace("OPENID",
				encodeUrl(openId));
		return url;
	}

	/**
	 * If encoding throws, the error is printed and the input comes back unchanged.
	 */
	public static String encodeUrl(String value) {
		String retnValue = value;
		try {
			retnValue = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retnValue;
	}

	/**
	 * Fields are read with json.get, so an error reply without openid, nickname or headimgurl
	 * throws. It is then caught and reported as a failure. The open id is stored as the user's
	 * token and the device ID as its MAC address.
	 */
	private void requestUserInfo(String userInfoRequestUrl) {
		boolean success = true;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(userInfoRequestUrl);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				is.close();
				String result = stringBuffer.toString();
				JSONObject json = new JSONObject(result);

				String openId = (String) json.get("openid");
				String nickName = (String) json.get("nickname");
				String headImgUrl = (String) json.get("headimgurl");
				userInfo.setToken(openId);
				userInfo.setSource("WeChat");
				userInfo.setNickName(nickName);
				userInfo.setHead(headImgUrl);
				userInfo.setMacAddress(UIUtils.getDeviceID(this));
			} else {
				success = false;

			}

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		client.getConnectionManager().shutdown();
		finishLogin(success, "");
	}

	/**
	 * The code is cast to SendAuth.Resp, so a response of another type throws. The catch then
	 * closes the activity without posting any login event.
	 */
	@Override
	public void onResp(BaseResp resp) {
		try {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String code = ((SendAuth.Resp) resp).code;
				// Must be set before the task is queued, because the task reads this static field.
				tokenUrl = buildTokenUrl(code);
				TaskExecutor.getInstance().execute(accessTokenTask);

				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finishLogin(false, "发送取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finishLogin(false, "发送被拒绝");
				break;
			default:
				finishLogin(false, "发送返回");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * Later WeChat callbacks arrive here when the activity is already running; each one is
	 * dispatched and the activity then closes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
		this.finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void launchApp(WXMediaMessage msg) {
		this.startActivity(this.getPackageManager()
				.getLaunchIntentForPackage(this.getPackageName()));
	}

	/**
	 * Shows a toast only when the message carries a WXAppExtendObject.
	 */
	public void showExtInfo(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}

	}
}
