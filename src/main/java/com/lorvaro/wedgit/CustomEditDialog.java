/*
 * A password prompt dialog: each edit to its field hashes the typed text with MD5 and compares it
 * to the hash given to the constructor. A match calls the listener with true, and a mismatch shows
 * a warning. The constructor inflates the layout and wires the text watcher and focus listener, so
 * the listener must be set before the user can type a matching password. show() focuses the field
 * so the soft keyboard opens, and dismiss() hides the keyboard before closing. Callers attach
 * their own handlers to the two buttons.
 */
package com.lorvaro.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.prinotix.data.MD5;

/**
 * 自定义dialog
 * 
 */
public class CustomEditDialog extends Dialog {
	private TextView title;
	String defaultpass = new MD5().getMD5ofStr("666666");
	Context context;
	/**
	 * Expected hash, compared by exact string equality with getMD5ofStr of the input, so it must
	 * be in the same form that method returns.
	 */
	String usrpass;

	Button positiveButton;
	Button negativeButton;
	/**
	 * Visibility last requested through showWarnText; it is restored when the field is emptied.
	 */
	boolean mBShow = false;
	PassVerifyListener listener;

	public PassVerifyListener getListener() {
		return listener;
	}

	public void setListener(PassVerifyListener listener) {
		this.listener = listener;
	}

	public interface PassVerifyListener {
		/**
		 * checkPass only ever calls this with true; a mismatch is reported in the warning text
		 * instead.
		 */
		public void callback(boolean pass);
	}

	private TextView text_warn;
	private EditText edittext;
	/**
	 * 为了全局变量，声明一个LayoutInflater
	 */
	private LayoutInflater inflater;
	/**
	 * 布局
	 */
	private View layout;

	public CustomEditDialog(Context context, String userPass) {
		super(context, R.style.dialog);
		this.context = context;
		this.usrpass = userPass;
		// 得到加载dialog布局的布局inflater
		inflater = LayoutInflater.from(context);
		// 为变量赋值
		layout = inflater.inflate(R.layout.editdialog, null);
		text_warn = (TextView) layout.findViewById(R.id.text_warn);
		edittext = (EditText) layout.findViewById(R.id.edittext);
		positiveButton = (Button) layout.findViewById(R.id.positiveButton);
		negativeButton = (Button) layout.findViewById(R.id.negativeButton);
		// 设置dialog布局
		setContentView(layout);
		// 输入变化时校验密码
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkPass();
			}
		});

		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}

	public void showWarnText(boolean b) {
		text_warn.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		mBShow = b;
	}

	public void checkPass() {
		text_warn.setText("");
		String pass = edittext.getText().toString();
		// An emptied field clears the message and returns the warning to its showWarnText
		// visibility, so deleting everything removes the error text.
		if (pass.equals("")) {
			// 如果输入框是空
			text_warn.setText("");
			text_warn.setVisibility((mBShow) ? View.VISIBLE : View.INVISIBLE);
			return;
		}
		String md5Str = new MD5().getMD5ofStr(pass);
		if (usrpass.equals(md5Str)) {
			text_warn.setText("");
			listener.callback(true);
		} else {
			text_warn.setVisibility(View.VISIBLE);
			text_warn.setText("密码错误!");
		}
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
		edittext.setFocusable(true);
		// Requesting focus after super.show triggers the focus listener, which sets the window to
		// keep the soft keyboard visible.
		edittext.requestFocus();
	}

	@Override
	public void dismiss() {
		InputMethodManager inputManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is read before super.dismiss tears down the window; if nothing holds focus, the
		// keyboard is left alone.
		View focused = getCurrentFocus();
		if (focused != null) {
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.dismiss();
	}
}
