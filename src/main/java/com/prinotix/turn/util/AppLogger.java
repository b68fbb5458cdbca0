/*
 * Thin wrappers over android.util.Log at debug and error level, under the fixed tag unless a tag
 * is passed; e and error do the same thing.
 */
package com.prinotix.turn.util;

import android.util.Log;

/**
 * 日志
 */
public class AppLogger {
	private static final String TAG = "jingshi";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
