/*
 * Lets the user clear the parental custody password after confirming a phone number with an SMS
 * code. Tapping getCode validates the number, starts a 60-second countdown and fetches the code on
 * a background thread, storing it in verifyCode. Confirm compares the typed code with verifyCode
 * locally and then runs ClearPasswordTask. Countdown ticks come from a Timer thread as messages to
 * timerHandler on the main thread; codeSent and the enabled state of both buttons track whether a
 * code is pending. On success the saved user info is updated and the screen closes.
 */
package com.prinotix.turn;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.MessageDialog;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.MD5;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
* 清除家长监护密码
* * */
public class RestoreJhmmActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_jhmm);
        // Loaded once here; ClearPasswordTask reads its openId and later saves it back.
        userInfo = DataAccessDao.getInstance().getUserInfo();
        initViews();
        // The soft keyboard is requested 200 ms after creation rather than at once, and only when
        // the phone field exists.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phoneInput != null) {
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneInput, 0);
                }
            }
        }, 200L);
    }


    EditText phoneInput;
    TextView getCodeView;
    Button confirmButton;
    EditText codeInput;
    MessageDialog tipView;
    private ProgressDialog progressDialog;

    public void initViews() {
        setTitleBarText("清除家长监护密码");
        phoneInput = (EditText) this.findViewById(R.id.phone);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        getCodeView = (TextView) this.findViewById(R.id.getCode);
        confirmButton = (Button) findViewById(R.id.confirm);
        codeInput = (EditText) this.findViewById(R.id.password);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("加载中，请稍候...");
        // While a code is pending, typing enables confirm, and emptying the field disables both
        // buttons again. Example: after a send, the first typed digit turns confirm blue and
        // enables it.
        codeInput.addTextChangedListener(new TextWatcher() {

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (codeSent) {
                        confirmButton.setEnabled(true);
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            confirmButton.setBackground(getResources().getDrawable(
                                    R.drawable.rect_blue_bg));
                        } else {
                            confirmButton.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.rect_blue_bg));
                        }
                    }
                } else if (s.length() == 0) {
                    if (codeSent) {
                        disableSendCode();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    UserInfo userInfo;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.getCode:
                // Checked first, so neither the countdown nor the request starts while offline.
                if (!UIUtils.isConnectInternet(this)) {
                    UIUtils.showNetInfo(this);
                    return;
                }
                String phoneNumber = phoneInput.getText().toString().trim();
                // An invalid number only shows an inline error; there is no countdown, no request
                // and no state change.
                if (UIUtils.isMobileNO(phoneNumber)) {
                    codeInput.requestFocus();
                    requestVerifyCode(phoneNumber);
                    // Set as soon as the request is queued, before the server answers, so codeSent
                    // means requested, not delivered.
                    codeSent = true;
                    disableSendCode();
                } else {
                    String errorMsg = "<font color=#FF6347>" + "输入正确手机号" + "</font>";
                    phoneInput.setError(Html.fromHtml(errorMsg));
                }
                break;
            case R.id.confirm:
                String phone = phoneInput.getText().toString().trim();
                if (this.isValidPhone(phone)) {
                    String vc = verifyCode;
                    // verifyCode is empty until a request reports success, so a confirm before
                    // that, or after a failed request, ends here.
                    if (vc == null || vc.length() == 0) {
                        codeInput.requestFocus();
                        String errorMsg = "<font color=#FF6347>" + "未获取验证码" + "</font>";
                        codeInput.setError(Html.fromHtml(errorMsg));
                    } else {
                        String code = codeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            codeInput.requestFocus();
                            String errorMsg = "<font color=#FF6347>" + "未输入验证码" + "</font>";
                            codeInput.setError(Html.fromHtml(errorMsg));
                        } else {
                            // The typed code is compared locally with the one phoneVerify
                            // returned; no server call checks it.
                            if (code.equals(vc)) {
                                if (!UIUtils.isConnectInternet(RestoreJhmmActivity.this)) {
                                    UIUtils.showNetInfo(RestoreJhmmActivity.this);
                                    return;
                                }
                                new ClearPasswordTask().execute("");

                            } else {
                                // codeSent is true during the countdown and false after it
                                // expires, and it picks the wording of the error.
                                if (codeSent) {
                                    UIUtils.toast("验证码错误！请重输");
                                } else {
                                    UIUtils.toast("验证码错误，请重输或再次获取");
                                }

                            }
                        }
                    }

                } else {
                    phoneInput.requestFocus();
                    String errorMsg = "<font color=#FF6347>" + "输入正确手机号" + "</font>";
                    phoneInput.setError(Html.fromHtml(errorMsg));
                }
                break;
            default:
                break;
        }
    }

    private boolean isValidPhone(String phone) {
        if (phone == null)
            return false;
        return UIUtils.isMobileNO(phone);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Disables and greys out both getCode and confirm; it runs after a send and when the code
     * field is emptied.
     */
    @SuppressLint("NewApi")
    public void disableSendCode() {
        getCodeView.setEnabled(false);
        confirmButton.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getCodeView.setBackground(getResources().getDrawable(
                    R.drawable.rect_green_disable_bg));
            confirmButton.setBackground(getResources().getDrawable(
                    R.drawable.rect_green_disable_bg));
        } else {
            getCodeView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rect_green_disable_bg));
            confirmButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rect_green_disable_bg));
        }
    }

    /**
     * The reverse of disableSendCode, run when the countdown reaches zero.
     */
    @SuppressLint("NewApi")
    public void enableSendCode() {
        getCodeView.setEnabled(true);
        confirmButton.setEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getCodeView.setBackground(getResources().getDrawable(
                    R.drawable.rect_blue_bg));
            confirmButton.setBackground(getResources().getDrawable(
                    R.drawable.rect_blue_bg));
        } else {
            getCodeView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rect_blue_bg));
            confirmButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rect_blue_bg));
        }
    }

    private Timer countdownTimer = null;
    /**
     * Seconds left; reset to 60 on each start and again when it reaches zero.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the code returned by the server; it is written on the executor thread and read on the
     * main thread by confirm.
     */
    private String verifyCode = "";
    /**
     * 是否发送过
     */
    private boolean codeSent = false;

    /**
     * 获取短信验证码
     */
    private void requestVerifyCode(final String phone) {
        // The countdown starts even if the request later fails, so the send button stays locked
        // for the full period.
        startCountdown();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = HttpRequest.getInstance().phoneVerify(phone);
                    if (jsonObject != null) {
                        // Only a "success" field equal to the string "true" stores the code; any
                        // other value, a null reply or an exception leaves the previous
                        // verifyCode.
                        if ("true".equals(jsonObject.getString("success"))) {
                            verifyCode = jsonObject.getString("vcode");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread as a field of the activity, so its messages run there and may
     * update views.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 3 is the what value posted by the timer task in startCountdown.
                case 3:
                    tickCountdown();
                    break;
            }
        }

    };

    /**
     * Ticks arrive at 0 s, 1 s and so on, so the label reads 59 straight away; the 60th tick, at
     * 59 s, reaches zero and restores the send button.
     */
    private void tickCountdown() {
        countdownSeconds--;
        getCodeView.setText(countdownSeconds + "秒后重新获取");

        if (countdownSeconds == 0) {
            countdownSeconds = 60;
            getCodeView.setText("获取验证码");
            getCodeView.setEnabled(true);
            // Cancelling stops further ticks; the next send creates a new Timer.
            countdownTimer.cancel();
            enableSendCode();
            // verifyCode is kept, so the last code can still be confirmed after the countdown
            // expires.
            codeSent = false;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // A previous timer is cancelled so that two tick streams never overlap.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The first run comes at delay 0 and then every 1000 ms, on the Timer's own thread, which
        // is why it posts a message instead of touching views.
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 3;
                timerHandler.sendMessage(message);
            }

        }, 0, 1000);
        // Resetting after scheduling still takes effect first, because the first tick is handled
        // on the main thread only after this method returns.
        countdownSeconds = 60;
        getCodeView.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from being posted once the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Shows the progress dialog, clears the password off the main thread, then reports the result
     * on the main thread.
     */
    class ClearPasswordTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return clearPassword(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        /**
         * Sends only the openId and, as the new custody password, the MD5 hash of an empty string;
         * the server call's boolean is the task's result.
         */
        protected Boolean clearPassword(String... params) {
            UserInfo jhUserInfo = new UserInfo();
            jhUserInfo.setOpenId(userInfo.getOpenId());
            jhUserInfo.setCustodyPassword(new MD5().getMD5ofStr(""));
            return DataAccessDao.getInstance().modifyJHPassword(jhUserInfo);
        }

        protected void showResult(Boolean result) {
            progressDialog.dismiss();
            // On success the same hash is written to the local copy, so the saved user info
            // matches what was sent.
            if (result) {
                UIUtils.toast("清除成功");
                userInfo.setCustodyPassword(new MD5().getMD5ofStr(""));
                DataAccessDao.getInstance().saveUserInfo(userInfo);
                // Disabled for the 200 ms before the screen closes.
                confirmButton.setEnabled(false);
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } else {
                UIUtils.toast("清除失败!");
            }
        }
    }
}
