/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent, which can't be had here.
 * login answers at once (on the main thread) through the listener it is given, as a QQ login the
 * user confirmed: the openid comes from the system property "qq.standin.openid" (default
 * "standin-qq-openid"), with a fresh access token. No QQ app or activity result is involved, so
 * onActivityResultData has nothing to hand on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	public static final String PROPERTY_OPENID = "qq.standin.openid";
	private static final String EXPIRES_IN = "7776000";

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", System.getProperty(PROPERTY_OPENID, "standin-qq-openid"));
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", EXPIRES_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
