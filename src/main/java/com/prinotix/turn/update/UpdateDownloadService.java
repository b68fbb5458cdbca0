/*
 * Background service that checks the server for a newer version and downloads and installs the
 * apk. Creating the service starts a version check on a worker thread. When an update is found,
 * the check records the flag and posts the update info as a sticky event; when none is found or
 * the check fails, it shows a toast on the settings screen if that screen is on top, then stops.
 * Start commands pick a branch by action: start-update downloads, MD5-checks and installs; cancel
 * stops the service only when no download is running; check-update reacts only to a running
 * download. The downloader object holds the progress, and its presence gates the cancel branch.
 */
package com.prinotix.turn.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.download.Downloader;
import com.alibaba.fastjson.JSON;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.lorvaro.wedgit.ActivityStateUtils;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UpdateInfo;
import com.prinotix.turn.MyApplication;
import com.prinotix.turn.SettingActivity;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.TaskExecutor;

import net.sourceforge.simcpux.Md5Util;

import org.json.JSONObject;

import java.io.File;

public class UpdateDownloadService extends Service {
	public static final String actionUpdateCancel="action-update-cancel";
	public static final String actionStartUpdate="action-start-update";
	public static final String actionCheckUpdate="action-check-update";

	/**
	 * onCreate runs a check, so the first start triggers a server check; if the service is already
	 * running, only the check-update branch of onStartCommand runs.
	 */
	public static void startCheckUpdate(Context context){
		Intent intent=new Intent(context,UpdateDownloadService.class);
		intent.setAction(actionCheckUpdate);
		context.startService(intent);
	}

	Downloader downloader;
	MyApplication app;
	private UpdateInfo updateInfo;
	/**
	 * Written both by the worker thread in checkUpdate and by the main thread in onStartCommand.
	 */
	private String downloadUrl = "";
	Handler handler=new Handler();

	@Override
	public void onCreate() {
		app = (MyApplication) getApplicationContext();
		downloader=new Downloader(this);


		// The check runs on every creation, whatever action started the service.
		checkUpdate();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null!=intent) {
			String action = intent.getAction();
			if (actionUpdateCancel.equals(action)) {
				// A cancel that arrives during an active download is ignored and the download goes
				// on; otherwise the downloader is released and the service stops.
				if (null == downloader||!downloader.isDownloading()) {
					shutdown();
				}
			} else if (actionStartUpdate.equals(action)) {
				// 对话框带来要下载的版本：服务刚启动时检查更新还没有返回
				updateInfo = (UpdateInfo) intent.getSerializableExtra(UpdateDialogActivity.updateInfoExtraKey);
				downloadUrl = updateInfo.getUrl();
				if (null == downloader) {
					downloader = new Downloader(this);
				}
				// Progress is reset before each new download; if startDownload throws, the service
				// shuts down.
				downloader.setProgress(0);
				try {
					startDownload();
				} catch (Exception e) {
					e.printStackTrace();
					shutdown();
				}
			}else if(actionCheckUpdate.equals(action)){
				// This branch acts only while a download is running; otherwise a running service
				// does nothing with the command.
				if(downloader!=null&&downloader.isDownloading()){
					UIUtils.toast("正在下载中...");
					if(updateInfo.isForceUpdate()) {
						Intent dialogIntent = new Intent(UpdateDialogActivity.actionUpdateDialog);
						// NEW_TASK is required because the dialog is started from the application
						// context, not from an activity.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra(UpdateDialogActivity.updateInfoExtraKey, updateInfo);
						app.startActivity(dialogIntent);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * releaseDownloader sets the field to null, so a second call, as when onDestroy follows
	 * stopSelf, does nothing more.
	 */
	private void shutdown(){
		releaseDownloader();
		stopSelf();
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	public void startDownload(){
		final String apkPath = CacheDirs.getInstance(this).getCacheDirectory("update") + "/renrevex.apk";
		TaskExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				UIUtils.httpDownload(UpdateDownloadService.this,downloadUrl, apkPath,new UIUtils.DownloadCallback() {
					@Override
					public void onSuccess(final String filePath) {
						// The MD5 check runs on the callback's thread before anything is posted; a
						// mismatch goes down the same failure path as a failed download.
						if (!isDownloadValid(filePath)) {
							onFailure();
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The downloader may already have been released by then, so a
								// fresh one is created just to record 100.
								if (null == downloader) {
									downloader = new Downloader(UpdateDownloadService.this);
								}
								downloader.setProgress(100);
								UIUtils.toast("下载完成");
								UIUtils.installApk(app, filePath);//安装
								shutdown();
							}
						});
					}

					@Override
					public void onFailure() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								UIUtils.toast("下载失败，请重试");
								// For a forced update the service stays alive and only drops the
								// downloader, so the dialog's retry can start a new download; for
								// a non-forced update the service stops.
								if (updateInfo.isForceUpdate()) {
									Intent intent = new Intent();
									intent.setAction(UpdateDialogActivity.actionUpdateError);
									sendBroadcast(intent);
									releaseDownloader();
								} else {
									shutdown();
								}
							}
						});
					}

					@Override
					public void onProgress(long curTime, int curDownPersent, int sumPersent) {
						if (downloader != null)
							downloader.setProgress(sumPersent);
					}
				});
			}
		});

	}

	/**
	 * Returns false when there is no update info, the path is empty, hashing fails, or the MD5
	 * differs from the expected one.
	 */
	private boolean isDownloadValid(String filePath){
		if (null == updateInfo || TextUtils.isEmpty(filePath)) {
			return false;
		}
		String md5 = "";
		try {
			md5 = Md5Util.getFileMd5(new File(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !TextUtils.isEmpty(md5) && md5.equals(updateInfo.getMd5());
	}

	private void releaseDownloader(){
		try{
			if(null!=downloader){
				downloader.stop(1);
				downloader=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public void checkUpdate() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				VersionInfo versionInfo;
				try{
					versionInfo = getVersionInfo();
				// The server is asked only when the version code is positive; otherwise the
				// runnable ends with no request and no shutdown.
				if (versionInfo.getVersionCode() > 0) {
					JSONObject jsonObject = HttpRequest.getInstance().checkUpdate(versionInfo.getVersionCode());
					if (jsonObject != null) {
						updateInfo = JSON.parseObject(jsonObject.toString(),UpdateInfo.class);
						// An update counts only when the success flag and the update flag are both
						// true; anything else is treated as already up to date.
						if (updateInfo != null && updateInfo.isSuccess() && updateInfo.isUpdate()) {//有更新
							DataAccessDao.getInstance().findNewVersion(true);
							downloadUrl = updateInfo.getUrl();
							EventBusUtils.postSticky(updateInfo);
						} else {
							DataAccessDao.getInstance().findNewVersion(false);  // 无更新
							// The message is shown only while the settings screen is on top, so
							// checks started from anywhere else stay silent.
							showMessage(SettingActivity.class.getName(), "已经是最新版");
							shutdown();  // 当前已经是最新版本时关闭后台服务
						}
					} else {
						showMessage(SettingActivity.class.getName(), "检测失败");
						shutdown();
					}
				}
				}catch(Exception e){
					showMessage(SettingActivity.class.getName(), "检测失败");
					e.printStackTrace();
					shutdown();
				}
			}
		});
	}




	public void showMessage(final String name,final String message){
		if(ActivityStateUtils.isActivityOnTop(app,name)){
			// Called from the worker thread, so the toast is posted to the service's main-thread
			// handler.
			handler.post(new Runnable(){

				@Override
				public void run() {
					UIUtils.toast(message);
				}
			});
		}
	}


	public VersionInfo getVersionInfo(){
		VersionInfo versionInfo = new VersionInfo();
		try {
			// Reads the installed package's version code and name with flags 0; if the lookup
			// fails, the fields are left unset.
			PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			versionInfo.setVersionCode(pkg.versionCode);
			versionInfo.setVersionName(pkg.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfo;
	}


	class VersionInfo {
		String versionName;
		Integer versionCode;

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
	}
}
