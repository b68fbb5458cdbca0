package com.renrevex.app;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version name and code of the installed app
 */
public class AppVersionHelper {
	private String versionName = "";
	private int versionCode = 0;

	public static AppVersionHelper get(Context context) {
		AppVersionHelper helper = new AppVersionHelper();
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			helper.versionCode = pkg.versionCode;
			if (pkg.versionName != null) {
				helper.versionName = pkg.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return helper;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
