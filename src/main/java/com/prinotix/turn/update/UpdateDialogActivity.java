/*
 * Runs a full-screen update prompt for the UpdateInfo passed in under updateInfoExtraKey. OK
 * either installs an apk that is already in the update cache, if its MD5 matches the expected
 * value, or starts UpdateDownloadService to download it. Cancel sends the cancel action to that
 * service. For a forced update the dialog stays open while the download runs, with OK disabled.
 * The service's actionUpdateError broadcast re-enables OK, and onResume does the same once a valid
 * apk is in place. Back presses are ignored, and touches that no child view handles are consumed.
 */
package com.prinotix.turn.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dto.UpdateInfo;
import com.prinotix.turn.MyApplication;
import com.prinotix.turn.receiver.LftActivityReceiver;
import com.prinotix.turn.util.AppLogger;

import net.sourceforge.simcpux.Md5Util;

import java.io.File;

public class UpdateDialogActivity extends Activity {
	public static final String updateInfoExtraKey="key-update-info";
	public static final String actionUpdateDialog="com.prinotix.turn.action.UPDATEDIALOG";
	public static final String actionUpdateError="action-update-error";
	public static final String actionCancelForeground="action-update-cancel-forground";
	LftActivityReceiver receiver;
	Button okButton;
	Button cancelButton;

	private UpdateInfo updateInfo;
	private MyApplication app;
	private String apkPath;

	Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_dialog);
		app=(MyApplication) getApplicationContext();
		// This must match the path UpdateDownloadService.startDownload writes to: both build the
		// "update" cache directory plus "/renrevex.apk", so the MD5 check here looks at the file
		// the service saves.
		apkPath = CacheDirs.getInstance(this).getCacheDirectory("update") + "/renrevex.apk";

		//get update info from intent
		Intent intent=getIntent();
		try {
			updateInfo=(UpdateInfo)intent.getSerializableExtra(updateInfoExtraKey);
			// Without update info there is nothing to show, so the activity finishes before the
			// buttons or the receiver are set up.
			if(null==updateInfo){
				finish();
				return;
			}
		}catch(Exception e){
			AppLogger.error(e.toString());
		}

		initButtons();
		registerUpdateReceiver();
	}

	public void registerUpdateReceiver(){
		receiver=new LftActivityReceiver();
		receiver.setListener(new LftActivityReceiver.LftActivityListener() {
			@Override
			public void onEvent(Context context, Intent intent) {
				// The filter below registers only the error action, and the check here matches it;
				// only a forced update re-enables OK, because a non-forced dialog has already
				// finished after starting the download.
				if(null!=intent&&intent.getAction().equals(actionUpdateError)){
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							UIUtils.toast("下载失败，请重试");
							if(updateInfo.isForceUpdate()){
								okButton.setEnabled(true);
								okButton.setText("马上升级");
							}
						}
					});
				}
			}
		});
		IntentFilter filter=new IntentFilter();
		filter.addAction(actionUpdateError);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is still null when onCreate returned early because the extra was missing.
		if(null!=receiver){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// consume all touch events
		return true;
	}

	public void initButtons(){
		okButton=findViewById(R.id.umeng_update_id_ok);
		cancelButton=findViewById(R.id.umeng_update_id_cancel);

		okButton.setText("马上升级");
		cancelButton.setText("稍后再说");
		// A forced update offers no "later" choice, so the cancel button is relabelled as exit.
		if(updateInfo.isForceUpdate()){
			cancelButton.setText("退出");
		}
		showUpdateInfo(updateInfo);


		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: if the cached apk exists and its MD5 equals updateInfo's, the installer
				// opens and the dialog stays. Otherwise the download service starts; a non-forced
				// dialog then closes, while a forced one stays with OK disabled and showing the
				// downloading label.
				boolean isValid=isApkValid(updateInfo);
				if(isValid){
					UIUtils.installApk(app, apkPath);
				}else{
					startUpdateService();
					if(!updateInfo.isForceUpdate()) {
						finish();
					}
				}
				if(updateInfo.isForceUpdate()&&!isValid){
					okButton.setEnabled(false);
					okButton.setText("下载中...");
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//cancel download service
				Intent intent = new Intent(UpdateDialogActivity.this, UpdateDownloadService.class);
				intent.setAction(UpdateDownloadService.actionUpdateCancel);
				startService(intent);

				if(updateInfo.isForceUpdate()){
					// The label prefix shows whether a forced download is under way: cancelling
					// then only finishes the activities, while cancelling before any download
					// exits the application.
					if(okButton.getText().toString().startsWith("下载中")){
						UIUtils.finishActivities(UpdateDialogActivity.this);
						return;
					}
					UIUtils.exitApplication(UpdateDialogActivity.this);
				}else{
					finish();
				}
			}
		});
	}



	/**
	 * Returns true only when the file exists and its MD5 is non-empty and equals the expected one;
	 * a hashing exception leaves md5 empty, so the result is false.
	 */
	private boolean isApkValid(UpdateInfo updateInfo){
		File file = new File(apkPath);
		if (file.exists()) {
			String md5 = "";
			try {
				md5 = Md5Util.getFileMd5(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(md5)&&md5.equals(updateInfo.getMd5()))
				return true;
		}
		return false;
	}

	/**
	 * The service reads the update info from the extra under the same key the dialog itself was
	 * started with.
	 */
	public void startUpdateService(){
		Intent intent=new Intent(this,UpdateDownloadService.class);
		intent.setAction(UpdateDownloadService.actionStartUpdate);
		intent.putExtra(updateInfoExtraKey, updateInfo);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This covers coming back after a background download has finished: once a valid apk is in
		// place, OK is enabled again so it can install.
		if(null!=updateInfo) {
			boolean isValid=isApkValid(updateInfo);
			if(isValid) {
				okButton.setEnabled(true);
				okButton.setText("马上升级");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// back key is ignored
	}

	/**
	 * The text has the version line, the size line, a blank line, then the change notes, all
	 * separated by CRLF.
	 */
	public void showUpdateInfo(UpdateInfo updateInfo) {
		TextView content = findViewById(R.id.umeng_update_content);
		String text = "最新版本：" + updateInfo.getVersionName() + "\r\n";
		text += "新版本大小：" + updateInfo.getSize() + "\r\n";
		text += "\r\n";
		text += ("更新内容:" + "\r\n" + updateInfo.getInfo());

		content.setText(text);

	}
}
