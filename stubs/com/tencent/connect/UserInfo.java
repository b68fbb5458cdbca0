/*
 * Stand-in for the Tencent QQ open SDK's profile request com.tencent.connect.UserInfo.
 * getUserInfo answers on the main thread through the listener: for a valid session, a QQ profile
 * with the nickname from the system property "qq.standin.nickname" (default "QQ用户") and the
 * avatar URL from "qq.standin.figureurl"; otherwise onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	public static final String PROPERTY_NICKNAME = "qq.standin.nickname";
	public static final String PROPERTY_FIGUREURL = "qq.standin.figureurl";

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token.isSessionValid();
		final JSONObject response = new JSONObject();
		try {
			String figureUrl = System.getProperty(PROPERTY_FIGUREURL, "http://localhost/standin/qq-head.png");
			response.put("ret", 0);
			response.put("nickname", System.getProperty(PROPERTY_NICKNAME, "QQ用户"));
			response.put("figureurl", figureUrl);
			response.put("figureurl_qq_2", figureUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete(response);
				} else {
					listener.onError(new UiError());
				}
			}
		});
	}
}
