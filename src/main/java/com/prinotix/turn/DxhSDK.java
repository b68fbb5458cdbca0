/*
 * Static helpers for login prompts. They show one result dialog at a time, tracked in a shared
 * static field, and post toasts to the UI thread.
 */
package com.prinotix.turn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lorvaro.wedgit.UIUtils;

/**
 * 登录用的提示工具
 */
public class DxhSDK {

	public static class Util {

		/**
		 * The dialog currently tracked. showResultDialog dismisses the previous one before
		 * replacing it, so this class shows at most one result dialog at a time.
		 */
		private static Dialog mDialog;

		/**
		 * 显示结果对话框
		 */
		public static void showResultDialog(Context context, String msg, String title) {
			dismissDialog();
			mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setNegativeButton("确定", null).create();
			mDialog.show();
		}

		/**
		 * 在界面线程弹出提示
		 */
		public static void toastMessage(final Activity activity, final String message) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.toast(message);
				}
			});
		}

		/**
		 * 关闭显示中的对话框
		 */
		public static void dismissDialog() {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Cleared even when the dialog had already closed, so the static field stops referring
			// to it.
			mDialog = null;
		}
	}
}
