/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface, which can't be had
 * here. No push server is reached: the device has the registration ID from the system
 * property "jpush.standin.registrationId" (default "standin-jpush-regid"), and setAliasAndTags
 * answers success (code 0) on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String PROPERTY_REGISTRATION_ID = "jpush.standin.registrationId";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return System.getProperty(PROPERTY_REGISTRATION_ID, "standin-jpush-regid");
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
