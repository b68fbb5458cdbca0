/*
 * Shows a dialog with a password field that is checked on every edit. Each change runs checkPass,
 * which hashes input of four or more characters with MD5 and compares the result with the stored
 * usrpass hash. A match calls the PasswordCheckListener, and a mismatch shows a warning instead.
 * checkPass calls the listener directly, so setListener is needed before the input reaches four
 * characters. The caller supplies the button handlers through setOnPositiveListener and
 * setOnNegativeListener.
 */
package com.renrevex.paita.widget;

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
 * 自定义带密码输入的Dialog.
 * 
 */
public class CustomEditDialog extends Dialog {
	private TextView title;
	private TextView text_warn;
	private EditText edittext;
	private LayoutInflater inflater;
	private View dialogView;	//对话框根结点
	Button positiveButton;
	Button negativeButton;
	PasswordCheckListener listener;	//密码监听
	String defaultpass = new MD5().getMD5ofStr("666666");
	Context context;
	/**
	 * MD5 hash of the correct password; it is compared as a string with the hash of the input, so
	 * it must use the same MD5 output format.
	 */
	String usrpass;	//用户密码
	
	/**
	 * 密码验证监听.
	 *
	 */
	public interface PasswordCheckListener {
		void onPasswordChecked(boolean passed);
	}
	
	/**
	 * @param context Context
	 * @param usrpass 用户密码
	 */
	public CustomEditDialog(Context context,String usrpass) {
		super(context, R.style.dialog);
		this.context = context;
		this.usrpass = usrpass;
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent gives a view without parent layout params; setContentView
		// attaches it below.
		dialogView = inflater.inflate(R.layout.paita_editdialog, null);
		//消息框
		text_warn = (TextView)dialogView.findViewById(R.id.text_warn);
		edittext = (EditText) dialogView.findViewById(R.id.edittext);
		
		//确定button
		positiveButton = (Button)dialogView.findViewById(R.id.positiveButton);
		
		//取消button
		negativeButton = (Button)dialogView.findViewById(R.id.negativeButton);
		
		setContentView(dialogView);
		
		/**
		 * 密码文本监听，判断密码是否正确
		 */
		edittext.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Checking after each change lets the dialog react as soon as the last correct
			// character is typed, with no confirm press.
			@Override
			public void afterTextChanged(Editable s) {
				checkPass();
			}
		});
		
		// Forces the soft keyboard visible whenever the field gains focus, which show() triggers
		// through requestFocus.
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v,boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}
	
	
	public PasswordCheckListener getListener() {
		return listener;
	}

	public void setListener(PasswordCheckListener listener) {
		this.listener = listener;
	}

	/***
	 * 检查密码是否正确.
	 */
	public void checkPass() {
		text_warn.setText("");
		String inputpass = edittext.getText().toString();
		// Input shorter than four characters clears the warning and returns, so a wrong password
		// is flagged only once four or more characters are typed.
		if (inputpass.equals("") || inputpass.length() < 4) {
			text_warn.setText("");
			return;
		}
		String pass = new MD5().getMD5ofStr(inputpass);

		// A match calls the listener with true; a mismatch only sets the warning text and never
		// reports false.
		if (usrpass.equals(pass)) {//与用户输入密码相同
			listener.onPasswordChecked(true);
		} else {
			text_warn.setText("密码错误!");
		}
	}
	
	/**
	 * 设置“确定”按钮监听实现
	 * @param listener
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置“取消”按钮监听实现
	 * @param listener
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
	
	@Override
	public void show() {
		super.show();
		// Clearing the text on each show fires afterTextChanged, which runs checkPass on the empty
		// string and clears any old warning.
		edittext.setText("");
		edittext.setFocusable(true);
		edittext.requestFocus();
	}
	
	@Override
	public void dismiss() {
		// Hides the keyboard before dismissing, using the window token of the view that currently
		// has focus.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.dismiss();

	}
}
