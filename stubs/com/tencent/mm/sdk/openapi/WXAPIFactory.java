/*
 * Stand-in for WeChat's old SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory: hands out the
 * stand-in IWXAPI; no WeChat app is involved.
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
