/*
 * Registers a fixed alias with JPush, and a shared callback logs the outcome; setAliasAndTags
 * stores the context and starts the call.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public enum JpushUtils {
	INSTANCE;
	private static final String TAG = JpushUtils.class.getSimpleName();
	
	private Context mContext = null;
	private static final String NAME = "DxhAndroidTest";

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is success and 6002 a timeout, logged as retryable after a minute; any other
			// code is logged as an error.
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				break;
			case 6002:
				Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
				break;
			default:
				Log.e(TAG, "Failed with errorCode = " + code);
				break;
			}
		}
	};

	public void setAliasAndTags(Context context){
		mContext = context;
		JPushInterface.setAliasAndTags(mContext, NAME, null, mAliasCallback);
	}
}
