/*
 * Stand-in for Umeng social's com.umeng.socialize.utils.DeviceConfig: its static application
 * Context, which the app tags its image requests with. The real SDK sets it when it starts; the
 * stand-in takes the running application the first time the class is used.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
	public static Context context = currentApplication();

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
