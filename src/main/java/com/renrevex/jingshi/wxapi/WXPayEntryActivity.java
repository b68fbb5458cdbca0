/*
 * Takes the pay answer that WeChat delivers in the launching intent and reports it to the user. A
 * successful answer shows a toast and posts a sticky EventPay(true), so a screen that registers
 * later still receives it. The activity has no screen of its own and finishes in onCreate.
 */
package com.renrevex.jingshi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.util.EventBusUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's pay answers. A paid answer posts an EventPay, as AliPayActivity does.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	// 微信应用的ID（appID）
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A cancelled payment and every other non-OK error code take the failure branch, and no
		// event is posted for them.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			UIUtils.toast("支付成功");
			EventBusUtils.postSticky(new EventPay(true));
		} else {
			UIUtils.toast("支付失败");
		}
	}
}
