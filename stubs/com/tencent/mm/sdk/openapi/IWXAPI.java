/*
 * Stand-in for WeChat's old SDK entry point com.tencent.mm.sdk.openapi.IWXAPI (a plain class here).
 * It reports WeChat as installed. sendReq answers the way the WeChat app would: it starts the
 * app's own <package>.wxapi.WXEntryActivity (login) with an Intent that carries the response,
 * which handleIntent there turns back into a SendAuth.Resp (ERR_OK, a fresh code naming the
 * WeChat user of the system property "wx.standin.user", default "wxuser") for its
 * IWXAPIEventHandler. A pay request's answer goes to <package>.wxapi.WXPayEntryActivity, whose
 * handleIntent turns it into a PayResp: unpaid (ERR_USER_CANCEL) unless a test itself calls
 * setPaidForTest(true), which makes it ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class IWXAPI {
	public static final String PROPERTY_USER = "wx.standin.user";
	private static final String EXTRA_TYPE = "wx_standin_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_standin_err_code";
	private static final String EXTRA_CODE = "wx_standin_code";
	private static final String EXTRA_PREPAY_ID = "wx_standin_prepay_id";
	private static final String TYPE_AUTH = "auth";
	private static final String TYPE_PAY = "pay";

	private static volatile boolean paidForTest = false;

	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** For tests only: true makes every later pay request answer paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean isWXAppSupportAPI() {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		Intent intent = new Intent();
		if (req instanceof SendAuth.Req) {
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
			intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", "") + "." + System.getProperty(PROPERTY_USER, "wxuser"));
		} else if (req instanceof PayReq) {
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_ERR_CODE, paidForTest ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
		} else {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// As WeChat does, answers only an entry activity that resolves.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
		return true;
	}

	/** Reads a response sent by sendReq; false when the Intent carries none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		if (TYPE_PAY.equals(intent.getStringExtra(EXTRA_TYPE))) {
			PayResp pay = new PayResp();
			pay.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(pay);
			return true;
		}
		if (!TYPE_AUTH.equals(intent.getStringExtra(EXTRA_TYPE))) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = intent.getStringExtra(EXTRA_CODE);
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		handler.onResp(resp);
		return true;
	}
}
