package com.renrevex.app;

import android.content.Context;

import com.renrevex.jingshi.BuildConfig;

/**
 * Version name and code of the installed app
 */
public class AppVersionHelper {
	public static AppVersionHelper get(Context context) {
		return new AppVersionHelper();
	}

	public String getVersionName() {
		return BuildConfig.VERSION_NAME;
	}

	public int getVersionCode() {
		return BuildConfig.VERSION_CODE;
	}
}
