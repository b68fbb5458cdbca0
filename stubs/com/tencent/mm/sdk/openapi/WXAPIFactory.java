/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk, libammsdk), which can't be had here.
 * Hands out the stand-in IWXAPI below; no WeChat app is involved.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context);
	}
}
