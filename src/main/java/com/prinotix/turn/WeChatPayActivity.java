/*
 * Payment screen that runs once the inherited parameter check passes. It fetches payment
 * parameters from the pay server on a background task and hands them to the WeChat SDK as a
 * PayReq. Control goes from onCreate to FetchPayInfoTask: onPreExecute shows the loading dialog,
 * doInBackground posts mPayparam, and onPostExecute builds and sends the request. The activity
 * finishes on every path.
 */
package com.prinotix.turn;

import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.lorvaro.wedgit.ProgressDialogHelper;
import com.prinotix.turn.pay.BaseResponse;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.pay.PayConst;
import com.prinotix.turn.util.ApiJsonHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信支付界面：取得支付参数后交给微信
public class WeChatPayActivity extends PayBaseActivity {

    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, the activity finishes and loadingDialog is never created. The task
        // therefore starts only in the else branch, because onPreExecute needs the dialog.
        if (!checkParmas()) {
            finish();
        } else {
            loadingDialog = new ProgressDialogHelper(this);
            new FetchPayInfoTask().execute();
        }
    }

    /**
     * 拉取支付信息
     */
    private class FetchPayInfoTask extends AsyncTask<String, Void, BaseResponse> {

        @Override
        protected void onPreExecute() {
            loadingDialog.showLoading();
        }

        @Override
        protected BaseResponse doInBackground(String... params) {
            // The base address follows the run-time server switch, so one build can pay against
            // either the dev or the release server.
            String url = (AppConfig.USE_TEST_SERVER ? PayConst.PAY_SERVER_DEV : PayConst.PAY_SERVER_RELEASE) + PayConst.ACTION_WECHAT;
            try {
                return (BaseResponse) ApiJsonHelper.postBean(url, PayBaseActivity.getPostParams(mPayparam), BaseResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception, from the network or from parsing, is printed and turned into null,
            // which onPostExecute reports as a plain payment failure.
            return null;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            loadingDialog.dismissDialog();
            if (result == null) {
                T("支付失败");
            } else if (!result.isSuccess()) {
                T(result.getMessage() != null ? result.getMessage() : "支付失败");
            } else if (result.getResults() == null) {
                T("支付数据参数失败");
            } else {
                // results is read as a fastjson JSONObject. Each PayReq field is copied from its
                // lower-case key, and a missing key leaves that field null.
                JSONObject json = (JSONObject) result.getResults();
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                IWXAPI api = WXAPIFactory.createWXAPI(WeChatPayActivity.this, req.appId);
                api.registerApp(req.appId);
                if (!api.sendReq(req)) {
                    T("支付失败");
                }
            }
            finish();
        }
    }
}
