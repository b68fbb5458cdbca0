/*
 * Stand-in for WeChat's old SDK pay request com.tencent.mm.sdk.modelpay.PayReq: the order fields
 * a pay screen copies from its server's parameters. IWXAPI.sendReq addresses the answer to
 * WXPayEntryActivity (unpaid unless a test sets IWXAPI.setPaidForTest(true)).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
