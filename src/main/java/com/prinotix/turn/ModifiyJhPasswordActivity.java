/*
 * Lets the user set or change a four-digit guardian password, which is stored locally and sent to
 * the server only as its MD5 hash. On create and on resume the stored hash decides the mode. When
 * the hash is empty or equals the hash of empty text, the old-password row is hidden and the
 * screen acts as first-time setup. submitPassword checks the fields in a fixed order. If all
 * checks pass and the network is up, it starts ModifyPasswordTask, which sends the new hash with
 * the user's openId off the main thread. On success the local UserInfo is updated and saved, and
 * the screen closes after one second.
 */
package com.prinotix.turn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.MD5;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改 密码
 */
public class ModifiyJhPasswordActivity extends ParentActivity {
    private EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;
    private TextView restorePasswordButton = null;
    private ProgressDialog progressDialog;
    /**
     * Plain new password. submitPassword sets it, and the task reads it both in the background and
     * when it finishes.
     */
    private String newPassword;
    private LinearLayout confirmButton;
    /**
     * Reloaded in onResume so that changes made on the reset screen are seen when the user
     * returns.
     */
    private UserInfo userInfo;
    /**
     * Its visibility doubles as the flag for whether the old password must be checked.
     * submitPassword reads this visibility, not the stored hash.
     */
    LinearLayout oldPasswordLayout;
    TextView clearPasswordButton;

    /**
     * Used only to post delayed runnables on the main thread; incoming messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(
                Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = DataAccessDao.getInstance().getUserInfo();
        this.setContentView(R.layout.activity_modify_jhpassword);
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        setTitleBarText(getResources().getString(R.string.modify_jhmm));
        clearPasswordButton = (TextView) findViewById(R.id.btn_right);
        setButtonStyle(true, clearPasswordButton, "清除密码");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中，请稍候...");
        progressDialog.setCancelable(false);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_jhpassword);
        newPasswordInput = (EditText) findViewById(R.id.et_new_jhpassword);
        repeatPasswordInput = (EditText) findViewById(R.id.et_new_jhpassword_repeat);
        confirmButton = (LinearLayout) findViewById(R.id.btn_confirm);
        restorePasswordButton = (TextView) findViewById(R.id.restore_jhmm);
        // With no stored password there is nothing to restore, so the restore link is hidden.
        if (userInfo.getCustodyPassword().equals(new MD5().getMD5ofStr(""))) {
            restorePasswordButton.setVisibility(View.GONE);
        }

        oldPasswordLayout = (LinearLayout) findViewById(R.id.layout_old_jhpassword);
        String custodyPassword = DataAccessDao.getInstance().getUserInfo().getCustodyPassword();
        if (TextUtils.isEmpty(custodyPassword) || custodyPassword.equals(new MD5().getMD5ofStr(""))) {//第一次设置不带原密码
            oldPasswordLayout.setVisibility(View.GONE);
            newPasswordInput.setFocusable(true);
            newPasswordInput.requestFocus();
        } else {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            oldPasswordInput.setFocusableInTouchMode(true);
            oldPasswordInput.requestFocus();
        }
        // Opens the keyboard 300 ms later on whichever field received focus above, chosen again by
        // the old row's visibility.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oldPasswordLayout.getVisibility() == View.VISIBLE) {
                    UIUtils.showSoftInput(oldPasswordInput);
                } else {
                    UIUtils.showSoftInput(newPasswordInput);
                }
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Build.VERSION.SDK holds the API level as text. The slide-out animation is applied only
        // above Eclair (level 5).
        if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        super.onBackPressed();
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                submitPassword();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.restore_jhmm: //重置密码
                if (UIUtils.isConnectInternet(this)) {
                    Intent intent_restore_jhmm = new Intent(this, RestoreJhmmActivity.class);
                    UIUtils.startLFTActivity(this, intent_restore_jhmm);
                } else {
                    UIUtils.showNetInfo(this);
                }
                break;
            case R.id.layout_old_jhpassword:
                oldPasswordInput.requestFocus();
                showInputMethod();
                break;
            case R.id.layout_new_jhpassword:
                newPasswordInput.requestFocus();
                showInputMethod();
                break;
            case R.id.layout_new_jhpassword_repeat:
                repeatPasswordInput.requestFocus();
                showInputMethod();
                break;
            // Opens the same reset screen as the restore link and also needs a connection.
            case R.id.btn_right://清除密码
                if (UIUtils.isConnectInternet(this)) {
                    Intent intent_modify = new Intent(this, RestoreJhmmActivity.class);
                    UIUtils.startLFTActivity(this, intent_modify);
                } else {
                    UIUtils.showNetInfo(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        userInfo = DataAccessDao.getInstance().getUserInfo();
        String custodyPassword = userInfo.getCustodyPassword();
        // Repeated here so that, after a reset elsewhere clears the password, the old-password row
        // and the clear button are hidden when the user returns.
        if (TextUtils.isEmpty(custodyPassword) || custodyPassword.equals(new MD5().getMD5ofStr(""))) {//第一次设置不带原密码
            oldPasswordLayout.setVisibility(View.GONE);
            clearPasswordButton.setVisibility(View.GONE);
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 弹出软键盘
     */
    private void showInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard only when the input method is not already active.
        if (!inputManager.isActive()) {// 强制打开输入法
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 确认提交密码
     */
    public void submitPassword() {
        String oldPW = oldPasswordInput.getText().toString().trim();
        String newPW = newPasswordInput.getText().toString().trim();
        // Values are trimmed, so surrounding spaces never count toward the four digits.
        String repeatPW = repeatPasswordInput.getText().toString().trim();

        boolean needConfirmOldPw = false;
        if (oldPasswordLayout.getVisibility() == View.VISIBLE) {//如果设置过密码
            needConfirmOldPw = true;
        }

        newPassword = newPW;
        // Checks run in a fixed order and stop at the first failure, which gets an inline error
        // and focus. The order is: old password missing, malformed or wrong; new password missing
        // or malformed; repeat missing or different; new password equal to old; and finally no
        // network.
        if (needConfirmOldPw && oldPW.length() == 0) {//需要oldPW却没有输入值
            Spanned errorInfo = Html.fromHtml("<font color='red'>请输入原家长监护密码</font>");
            oldPasswordInput.setError(errorInfo);
            oldPasswordInput.requestFocus();
        } else if (needConfirmOldPw && !isValidPassword(oldPW)) {
            Spanned errorInfo = Html.fromHtml("<font color='red'>家长监护密码须是4位数字!</font>");
            oldPasswordInput.setError(errorInfo);
            oldPasswordInput.requestFocus();
        }
        //假如本地原密码不存在（即没有设置过）;或者原密码一致;可设置
        else {
            String databasePW = userInfo.getCustodyPassword();
            // Hashes the typed old password and compares it with the stored hash, ignoring case.
            // For example, typing 1234 passes only if the stored value is the hash of 1234 in
            // either letter case.
            boolean isWrongOldPw = needConfirmOldPw && !new MD5().getMD5ofStr(oldPW).equalsIgnoreCase(databasePW);
            if (isWrongOldPw) {//oldPW一致才可以设置新的密码
                Spanned errorInfo = Html.fromHtml("<font color='red'>原家长监护密码错误,请修改</font>");
                oldPasswordInput.setError(errorInfo);
                oldPasswordInput.requestFocus();
            } else if (newPW.length() == 0) {
                newPasswordInput.requestFocus();
                Spanned errorInfo = Html.fromHtml("<font color='red'>请输入新家长监护密码</font>");
                newPasswordInput.setError(errorInfo);
            } else if (!isValidPassword(newPW)) {//4位数字
                newPasswordInput.requestFocus();
                Spanned errorInfo = Html.fromHtml("<font color='red'>家长监护密码必须是4位数字</font>");
                newPasswordInput.setError(errorInfo);
            } else if (repeatPW.length() == 0) {
                repeatPasswordInput.requestFocus();
                Spanned errorInfo = Html.fromHtml("<font color='red'>请再次输入家长监护密码</font>");
                repeatPasswordInput.setError(errorInfo);
            } else if (!newPW.equals(repeatPW)) {
                repeatPasswordInput.requestFocus();
                Spanned errorInfo = Html.fromHtml("<font color='red'>两次密码不一致,请修改</font>");
                repeatPasswordInput.setError(errorInfo);
            } else if (oldPW.equalsIgnoreCase(newPW)) {
                newPasswordInput.requestFocus();
                Spanned errorInfo = Html.fromHtml("<font color='red'>新密码和旧密码不可以相同</font>");
                newPasswordInput.setError(errorInfo);
            } else if (!UIUtils.isConnectInternet(this)) {
                UIUtils.showNetInfo(this);
            } else {
                confirmButton.setEnabled(true);
                ModifyPasswordTask modifyPasswordTask = new ModifyPasswordTask();
                // modifyPassword does not read the string argument.
                modifyPasswordTask.execute("");
            }
        }
    }

    private boolean isValidPassword(String password) {
        // Matches exactly four ASCII digits: 0123 passes, while 123, 12345 and 12a4 fail.
        Pattern pattern = Pattern.compile("^[0-9]{4}$");
        Matcher match = pattern.matcher(password);
        return match.matches();
    }

    /**
     * onPreExecute shows the progress dialog on the main thread. doInBackground makes the server
     * call off the main thread, and onPostExecute handles the result back on it.
     */
    class ModifyPasswordTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return modifyPassword(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onModifyResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected Boolean modifyPassword(String... params) {
            // A fresh UserInfo carries only the openId and the new hash, so nothing else from the
            // local profile is sent.
            UserInfo jhUserInfo = new UserInfo();
            jhUserInfo.setOpenId(userInfo.getOpenId());
            jhUserInfo.setCustodyPassword(new MD5().getMD5ofStr(newPassword));
            return DataAccessDao.getInstance().modifyJHPassword(jhUserInfo);
        }

        protected void onModifyResult(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                UIUtils.toast("修改成功!");
                // The local copy changes only after the server reports success. It is then
                // persisted so that later loads see the new hash.
                ModifiyJhPasswordActivity.this.userInfo.setCustodyPassword(new MD5().getMD5ofStr(newPassword));
                DataAccessDao.getInstance().saveUserInfo(userInfo);
                // Disabled so the form cannot be resubmitted during the one-second wait before
                // closing.
                confirmButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) {
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    }
                }, 1000);
            } else {
                // The dialog is already dismissed, and the screen stays open so the user can try
                // again.
                UIUtils.toast("修改失败!");
            }
        }
    }


}
