/*
 * Holds a non-cancelable dialog that starts with the pay layout and shows the loading animation
 * layout instead once showLoading is called. The other methods forward listeners and cancelability
 * to it.
 */
package com.lorvaro.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.renrevex.jingshi.R;

/**
 * 支付验证时使用
 * 
 */
public class PayDialogHelper {
	/**
	 * 对话框管理
	 */
	Dialog dialog;

	public PayDialogHelper(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(false);
		View root = View.inflate(context, R.layout.lft_pay_dialog, null);
		dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		dialog.setOnDismissListener(l);
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener l) {
		dialog.setOnCancelListener(l);
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setCancelable(boolean b) {
		dialog.setCancelable(b);
	}

	public void showLoading() {
		// 如果在显示则隐藏，然后显示新的
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
		// Set after show(), this replaces the pay layout added in the constructor.
		dialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}
}
