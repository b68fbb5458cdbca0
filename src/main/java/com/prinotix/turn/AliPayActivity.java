/*
 * Runs an Alipay payment. On creation it checks the inherited parameters, then a background task
 * posts them to the pay server to fetch an order string. That string goes to the Alipay SDK's
 * PayTask on a TaskExecutor thread, and the raw result returns through a main-thread Handler as
 * MSG_PAY_RESULT. The Handler maps the result status to a toast; on success it also posts a sticky
 * EventPay and sets an OK result for the caller, and after every pay result it finishes the
 * activity. check and showSdkVersion are side utilities: check uses the same Handler path, and
 * showSdkVersion calls PayTask directly.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.PayResult;
import com.alipay.bean.PayInfoResult;
import com.alipay.sdk.app.PayTask;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.lorvaro.wedgit.ProgressDialogHelper;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.pay.PayConst;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.ApiJsonHelper;

//支付宝支付界面
public class AliPayActivity extends PayBaseActivity {
    /**
     * Message codes handled by handler: 1 carries the SDK's pay result string, 2 the Boolean from
     * the account check.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a failed parameter check the activity finishes before any layout or dialog exists, so
        // loadingDialog stays null.
        if (!checkParmas()) {
            finish();
        } else {
            setContentView(R.layout.pay_main);
            // Must be created before pay(null), because the fetch task's onPreExecute shows this
            // dialog straight away.
            loadingDialog = new ProgressDialogHelper(this);
            // Payment starts without user action; null is passed because pay never reads its View
            // argument.
            pay(null);
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(View v) {
        //提交支付，获取支付参数
        final FetchPayInfoTask task = new FetchPayInfoTask();
        // A new task is built on each call, since an AsyncTask instance can be executed only once.
        task.execute();
    }

    /**
     * check whether the device has authentication alipay account.
     * 查询终端设备是否存在支付宝认证账户
     */
    public void check(View v) {
        // PayTask calls block, so the check runs on a TaskExecutor thread and reports back through
        // handler, with msg.obj holding a boxed Boolean.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(AliPayActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = MSG_CHECK_RESULT;
                msg.obj = isExist;
                handler.sendMessage(msg);

            }
        };
        // 必须异步调用
        TaskExecutor.getInstance().execute(checkRunnable);
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void showSdkVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns RESULT_OK with extra lft-pay-key-result set to 512; it is called only for status
     * 9000, so any other outcome leaves the caller without this result.
     */
    private void setResultForCaller() {
        Intent rsltData = new Intent();
        rsltData.putExtra("lft-pay-key-result", 512);
        setResult(RESULT_OK, rsltData);
    }

    /**
     * 拉取支付信息
     */
    private class FetchPayInfoTask extends AsyncTask<String, Void, PayInfoResult> {

        @Override
        protected void onPreExecute() {
            loadingDialog.showLoading();
        }

        @Override
        protected void onPostExecute(PayInfoResult result) {
            handlePayInfo(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected PayInfoResult doInBackground(String... params) {
            // Runs off the main thread; any network or parsing failure yields null, which
            // handlePayInfo treats as a failed payment.
            return requestPayInfo(params);
        }

        protected PayInfoResult requestPayInfo(String... params) {
            PayInfoResult resultData = null;
            // Picks the dev or release pay server from AppConfig.USE_TEST_SERVER; String.format is
            // given no arguments here.
            String url = String.format(AppConfig.USE_TEST_SERVER ? PayConst.PAY_SERVER_DEV : PayConst.PAY_SERVER_RELEASE);
        	
        	url += "/ali/getParam";
            try {
                // Posts the inherited mPayparam, converted by getPostParams, and maps the JSON
                // reply to PayInfoResult; an exception is logged and leaves resultData null.
                resultData = (PayInfoResult) ApiJsonHelper.postBean(url, PayBaseActivity.getPostParams(mPayparam), PayInfoResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, then checks in order for a null
         * result, an unsuccessful result and missing results; each case shows a toast, finishes
         * and returns.
         */
        protected void handlePayInfo(final PayInfoResult result) {
            loadingDialog.dismissDialog();
            if(result == null) {
                T("支付失败");
				finish();
                return;
            }
            if(!result.isSuccess()) {
                // Shows the server's message when there is one, otherwise the generic failure
                // text.
                T(result.getMessage() != null ? result.getMessage() : "支付失败");
				finish();
                return;
            }
            if(result.getResults() == null) {
                T("支付数据参数失败");
				finish();
                return;
            }
            // Captured as final so the runnable can hand it to the SDK on a worker thread.
            final String payInfo = result.getResults().getPayInfo();
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(AliPayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);

                    // alipay.pay blocks until the Alipay flow ends; its result string is forwarded
                    // to the main thread for parsing.
                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            // 必须异步调用
            TaskExecutor.getInstance().execute(payRunnable);
        }
    }
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    // Status picks the branch: 9000 means success, 8000 means confirmation is
                    // pending, and any other value, such as an empty or unknown status, falls to
                    // the failure toast.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UIUtils.toast("支付成功");
                        // EventPay(true) is posted sticky together with the caller result; neither
                        // happens for 8000 or for failure statuses.
                        EventBusUtils.postSticky(new EventPay(true));
                        setResultForCaller();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000 ”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            UIUtils.toast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							UIUtils.toast("支付失败");
                        }
                    }
                    // Reached for every pay status, including the pending 8000 case, so the
                    // activity always closes once the SDK returns.
                    loadingDialog.dismissDialog();
                    finish();
                    break;
                case MSG_CHECK_RESULT: {
                    // Shows the Boolean from check() as text, for example "true".
                    UIUtils.toast("检查结果为：" + msg.obj);
                }
                break;
                default:
                    break;
            }
        };
    };

    /**
     * Owned by this activity: shown by the fetch task, dismissed in handlePayInfo and again after
     * the pay result.
     */
    private ProgressDialogHelper loadingDialog;
}
