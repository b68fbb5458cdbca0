/*
 * Shows a non-cancelable AlertDialog whose content is the loading animation layout; errors from
 * show and dismiss are silently ignored.
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.renrevex.jingshi.R;

/**
 * 进度条辅助类
 * 
 */
public class ProgressDialogHelper {
	AlertDialog dialog;

	public ProgressDialogHelper(Context context) {
		// The Builder constructor that takes a theme exists only from API 11, so older devices get
		// the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(context, R.style.dialog).create();
		} else {
			dialog = new AlertDialog.Builder(context).create();
		}
		dialog.setCancelable(false);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		dialog.setOnDismissListener(l);
	}

	public void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception w) {
		}
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	public void setCancelable(boolean b) {
		dialog.setCancelable(b);
	}

	public void showLoading() {
		try {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
			// Content is set after show() so it replaces the layout the AlertDialog builds when
			// first shown.
			dialog.setContentView(R.layout.loading_process_dialog_anim);
		} catch (Exception w) {
		}
	}

}
