/*
 * Lets the user edit their nickname and returns the accepted value to the caller as an activity
 * result. onCreate only sets the layout; the views are bound later, in the first onResume, through
 * initNickName, which loads the stored UserInfo, pre-fills the field and opens the soft keyboard.
 * The confirm click runs isValidNickName, which also writes errorMessage, so the toast in onClick
 * shows whatever the last failing check stored.
 */
package com.prinotix.turn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class InputNickNameActivity extends ParentActivity {

	public static final String NICK_NAME_EXTRA_KEY = "";
	private EditText nickNameInput;
	private UserInfo userInfo;
	private String errorMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_input_nick_name);

	}

	public void initNickName() {

		userInfo = DataAccessDao.getInstance().getUserInfo();

		setTitleBarText("");
		nickNameInput = (EditText) findViewById(R.id.input_nickname);

		String nickName = userInfo.getNickName();
		// Pre-filled text is cut to 12 characters, the same limit isValidNickName applies, so a
		// 15-character stored name shows only its first 12.
		if (nickName != null && nickName.length() > 12) {
			nickName = nickName.substring(0, 12);
		}
		nickNameInput.setText(nickName);
		// Puts the cursor after the pre-filled text, so typing appends instead of inserting at
		// position 0.
		Selection.setSelection(nickNameInput.getText(), nickNameInput.getText().length());

		// The 150 ms delay makes the keyboard request run after the field has been laid out and
		// focused.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nickNameInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nickNameInput, 0);
			}

		}, 150);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.layout_confirm:
			String nickName = nickNameInput.getText().toString();
			if (isValidNickName(nickName)) {
				Intent data = new Intent();
				data.putExtra(NICK_NAME_EXTRA_KEY, nickName);
				setResult(RESULT_OK, data);
				finish();
			} else {
				UIUtils.toast(errorMessage);
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	/**
	 * Checks run in order and each failure overwrites errorMessage, so the last failing check
	 * wins: a blank entry shows the empty-name message unless the stored nickname is blank too.
	 * Length is measured on trimmed text, while onClick returns the untrimmed text.
	 */
	private boolean isValidNickName(String nickName) {
		boolean valid = true;
		if (nickName.trim().length() > 12) {
			valid = false;
			errorMessage = "昵称应不超过12个字符";
		}

		if (TextUtils.isEmpty(nickName.trim())) {
			valid = false;
			errorMessage = "请输入用户名";
		}

		if (nickName.trim().equals(userInfo.getNickName())) {
			valid = false;
			errorMessage = "输入一个新的昵称";
		}

		return valid;
	}

	@Override
	protected void onResume() {
		// nickNameInput doubles as an init flag, so the views are bound only on the first resume.
		if (nickNameInput == null) {
			initNickName();
		}
		super.onResume();
		MobclickAgent.onResume(this); 
	}
}
