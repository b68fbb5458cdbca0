/*
 * Runs a subclass's doTask in the background, optionally checking connectivity first and showing a
 * progress dialog. onPreExecute either shows the dialog and calls onStart, or, with no network,
 * calls onNoNetwork and cancels. The dialog is hidden in onPostExecute, which then calls onResult,
 * or in onCancelled. When checkNetwork is true the Context must be an Activity, because it is cast
 * for the connectivity check.
 */
package com.prinotix.turn.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorvaro.wedgit.ProgressDialogHelper;
import com.lorvaro.wedgit.UIUtils;

/**
 * 带加载对话框的异步任务
 */
public abstract class LoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private Context context;
	private boolean showDialog = true;
	private boolean checkNetwork = true;
	/**
	 * Holds this from construction; the dismiss listener clears it after cancelling, so a later
	 * dismissal does nothing.
	 */
	private LoadingAsyncTask runningTask; // 当前任务
	protected abstract Result doTask(Params... params);// 执行
	protected abstract void onStart();// 开始
	protected abstract void onResult(Result t);// 返回success
	protected abstract void onNoNetwork(); // 无网络处理
	
	private ProgressDialogHelper progressDialog;
	
	public LoadingAsyncTask(Context context) {
		this.context = context;
		this.progressDialog = new ProgressDialogHelper(context);
		this.runningTask = this;
	}

	public void setCheckNetwork(boolean checkNetwork) {
		this.checkNetwork = checkNetwork;
	}

	public void setCancelable(boolean cancelable) {
		progressDialog.setCancelable(cancelable);
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public ProgressDialogHelper getProgressDialog() {
		return progressDialog;
	}

	// 对话框关闭时取消正在运行的任务
	public void setupDialogDismiss() {
		if (progressDialog != null) {
			progressDialog.setCancelable(true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (runningTask != null && runningTask.getStatus() == Status.RUNNING) {
						runningTask.cancelTask();
						runningTask = null;
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (checkNetwork) {
			if (UIUtils.isConnectInternet((Activity)context)) {
			// 添加网络判断
			if (showDialog) {
				progressDialog.showLoading();// 显示等待框
			}
			onStart();
			} else {
				UIUtils.toastCheckNetwork();
				onNoNetwork();// 无网络处理
				// Cancelling before doInBackground starts makes AsyncTask call onCancelled instead
				// of onPostExecute. onResult never runs, and no loading dialog was shown.
				this.cancel(true);
			}
		} else {
			if (showDialog) {
				progressDialog.showLoading();// 显示等待框
			}
			onStart();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		// doTask runs on the worker thread, so it must not touch views.
		return doTask(params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Result result) {
		if (showDialog) {
			progressDialog.dismissDialog();// 隐藏等待
		}
		if (!isCancelled()) {
			onResult(result);
		}
	}

	// A task cancelled while running comes here instead of onPostExecute: hide the dialog, skip onResult.
	@Override
	protected void onCancelled() {
		if (showDialog) {
			progressDialog.dismissDialog();// 隐藏等待
		}
	}

	// 任务运行中则取消
	public void cancelTask() {
		if (this != null && this.getStatus() == Status.RUNNING) {
			this.cancel(true);
		}
	}

	@SuppressWarnings("unchecked")
	public static void cancelRunning(AsyncTask task) {
		if (task != null && task.getStatus() == Status.RUNNING)
			task.cancel(true);
	}
}
