/*
 * Stand-in for WeChat's old SDK pay response com.tencent.mm.sdk.modelpay.PayResp: the answer
 * IWXAPI.handleIntent hands to <package>.wxapi.WXPayEntryActivity; only its errCode is read.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
