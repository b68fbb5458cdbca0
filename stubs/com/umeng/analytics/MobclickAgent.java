/*
 * Stand-in for Umeng analytics' MobclickAgent (the served jar needs Umeng's common SDK, which
 * does not run here). It only logs what the app reports in debug mode; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        if (debugMode) Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (debugMode) Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        if (debugMode) Log.d(TAG, "event " + eventId);
    }
}
