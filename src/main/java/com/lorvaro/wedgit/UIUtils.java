/*
 * Static helpers for the UI layer: toasts, connectivity checks, activity launching, image display,
 * dialogs, soft keyboard, phone masking, round bitmaps, WebView loading, sharing, file download
 * and APK install. The methods keep no shared state. Most of them forward to singletons such as
 * ToastMgr.builder, ImageLoaderUitls.INSTENCE, HttpRequest and TaskExecutor.
 * startLFTActivityCheckNet combines isConnectInternet with startLFTActivity and shows a toast
 * instead of navigating when offline. httpDownload blocks on network I/O, which Android rejects on
 * the main thread, and reports its outcome through DownloadCallback.
 */
package com.lorvaro.wedgit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.util.ImageLoaderUitls;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.util.ToastMgr;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 界面常用工具：提示、网络判断、页面跳转、图片显示、分享、下载安装等
 */
public class UIUtils {

	/**
	 * Receives the results of httpDownload. A call ends in onSuccess, or in onFailure on a non-200
	 * status or an exception. onProgress fires only when the whole-number percentage rises.
	 */
	public interface DownloadCallback {
		void onSuccess(String filePath);

		void onFailure();

		/**
		 * curTime is System.currentTimeMillis at the report, curPercent is the rise since the
		 * previous report and sumPercent is the total so far; going from 40 to 81 gives curPercent
		 * 41 and sumPercent 81.
		 */
		void onProgress(long curTime, int curPercent, int sumPercent);
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so ToastMgr never receives an empty message.
	 */
	public static void toast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			ToastMgr.builder.show(msg);
		}
	}

	/**
	 * duration is passed unchanged to ToastMgr.builder.show; null or empty messages are skipped in
	 * the same way.
	 */
	public static void toast(String msg, int duration) {
		if (!TextUtils.isEmpty(msg)) {
			ToastMgr.builder.show(msg, duration);
		}
	}

	/**
	 * Returns true only when an active network exists and reports isConnected; a null
	 * ConnectivityManager or no active network gives false.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNetInfo(Context context) {
		toast("网络不可用，请检查网络设置");
	}

	public static void toastCheckNetwork() {
		toast("请检查网络连接！");
	}

	/**
	 * Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context such as
	 * the application or a service, so the flag is added only then and Activity callers stay in
	 * their current task.
	 */
	public static void startLFTActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startLFTActivity(Context context, Class<?> cls) {
		startLFTActivity(context, new Intent(context, cls));
	}

	public static void startLFTActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startLFTActivityNewTask(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Checks connectivity first; when offline no activity starts and the user sees the network
	 * toast instead.
	 */
	public static void startLFTActivityCheckNet(Activity activity, Intent intent) {
		if (isConnectInternet(activity)) {
			startLFTActivity(activity, intent);
		} else {
			showNetInfo(activity);
		}
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		ImageLoaderUitls.INSTENCE.displayImage(url, imageView);
	}

	public static void displayImage(String url, ImageView imageView, Context context) {
		displayImage(context, url, imageView);
	}

	/**
	 * The dialog is returned unshown, so the caller must call show() and later dismiss().
	 */
	public static Dialog getLFTProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.loading_process_dialog_anim);
		return dialog;
	}

	public static MessageDialog getConfirmDialog(Context context, String msg) {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setContentText(msg);
		return dialog;
	}

	/**
	 * Focus is requested first because the input method attaches to the focused view;
	 * SHOW_IMPLICIT asks for the keyboard without forcing it.
	 */
	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * With no focused view it falls back to the decor view, so hideSoftInputFromWindow still gets
	 * a window token.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 11位手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Matches 11 digits where the first is 1 and the second is 3 to 9; 13812345678 passes,
		// 12812345678 fails and null returns false.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 手机号中间四位打码，其他名字原样返回 */
	public static String hideUserPhoneNo(String name) {
		// Only valid mobile numbers are masked: 13812345678 becomes 138****5678, with digits 0-2
		// and 7-10 kept and 3-6 replaced.
		if (isMobileNO(name)) {
			return name.substring(0, 3) + "****" + name.substring(7);
		}
		return name;
	}

	/**
	 * Reads ANDROID_ID from secure settings and turns a null result into "", so callers never get
	 * null.
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Wraps text in a red font tag for HTML display, so "5" gives <font color="#ff0000">5</font>;
	 * the text is inserted unchanged.
	 */
	public static String getHtmlRedColorString(String text) {
		return "<font color=\"#ff0000\">" + text + "</font>";
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The output is a square whose side is the shorter edge, so a 200x100 bitmap gives a
		// 100x100 result.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first so that SRC_IN then keeps only the bitmap pixels that fall
		// inside it; swapping the order would lose the mask.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centers the crop: for a 200x100 bitmap, left is 50 and top is 0, so the source rect is
		// (50,0,150,100).
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 带请求头加载页面 */
	public static void loadLFTURL(Context context, WebView webView, String url) {
		// The request headers come from DataAccessDao.getHttpGetHeader for this url and are sent
		// with the WebView load.
		webView.loadUrl(url, DataAccessDao.getInstance().getHttpGetHeader(url));
	}

	/** 外链头条：记录一次浏览，再用内置浏览器打开 */
	public static void loadTopNewExternalUrl(Context context, int category, final String userId, final int id, String url) {
		// The browse record runs on TaskExecutor, and the browser opens immediately without
		// waiting for it.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpRequest.getInstance().urlBrowse(userId, id);
			}
		});
		DXHWebBrowserAcitivy.show(context, url);
	}

	/** 把极光推送的设备号绑定到用户 */
	public static void bindJpushDeviceId(String openId, String registrationId, Context context) {
		HttpRequest.getInstance().updateUserEquipment(openId, registrationId);
	}

	public static void uMengShare(Activity activity, String title, String text, int imageRes, String url) {
		share(activity, title, text, new UMImage(activity, imageRes), url);
	}

	public static void uMengShare(Activity activity, String title, String text, String imageUrl, String url) {
		share(activity, title, text, new UMImage(activity, imageUrl), url);
	}

	private static void share(Activity activity, String title, String text, UMImage image, String url) {
		// Sets the title, text, image and target url on one ShareAction, then opens it.
		new ShareAction(activity).withTitle(title).withText(text).withMedia(image).withTargetUrl(url).open();
	}

	/** 同步下载到path，在调用者的线程里执行 */
	public static void httpDownload(Context context, String url, String path, DownloadCallback callback) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Uses a 10 s connect timeout and a 20 s read timeout; a timeout throws and ends in
			// onFailure.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 reports onFailure and returns before the file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				callback.onFailure();
				return;
			}
			// getContentLength returns -1 when the server sends no length; total then stays at or
			// below 0, percent stays 0 and no progress is reported.
			long total = conn.getContentLength();
			File file = new File(path);
			// Parent directories are created first so FileOutputStream can open the path; an
			// existing file is overwritten.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// The percentage is truncated to an integer: with a total of 20000, it is 40 after
				// 8192 bytes and 81 after 16384.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// Reports only when the percentage rises, so several reads within one percent
				// produce a single callback.
				if (percent > lastPercent) {
					callback.onProgress(System.currentTimeMillis(), percent - lastPercent, percent);
					lastPercent = percent;
				}
			}
			out.close();
			in.close();
			// onSuccess receives the same path that was passed in, after both streams are closed.
			callback.onSuccess(path);
		} catch (Exception e) {
			// Any exception, such as a malformed url or an I/O error, is printed and reported as
			// onFailure.
			e.printStackTrace();
			callback.onFailure();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void installApk(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (IllegalArgumentException e) {
				// If the provider does not cover this file, the exception is printed and the file
				// URI built above is kept.
				e.printStackTrace();
			}
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 关闭本应用的所有界面 */
	public static void finishActivities(Activity activity) {
		// finishAffinity closes this activity and those below it in the task that share its
		// affinity.
		activity.finishAffinity();
	}

	public static void exitApplication(Activity activity) {
		finishActivities(activity);
		// The process is killed right after the activities finish, so nothing after this call
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
