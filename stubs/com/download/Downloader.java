/*
 * Stand-in for the download helper library's com.download.Downloader, which can't be had here: the
 * progress notification of a download that its caller runs. setProgress(0..99) shows or updates
 * the progress bar and marks a download running; 100 marks it finished; stop() removes the
 * notification.
 */
package com.download;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class Downloader {
	private static final int NOTIFY_ID = 2190;
	private final Context context;
	private final NotificationManager manager;
	private boolean downloading = false;

	public Downloader(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setProgress(int percent) {
		downloading = percent < 100;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(downloading ? "正在下载" : "下载完成")
				.setContentText(percent + "%")
				.setOngoing(downloading)
				.setProgress(100, percent, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** Ends the download's notification; reason is the caller's own code. */
	public void stop(int reason) {
		downloading = false;
		manager.cancel(NOTIFY_ID);
	}
}
