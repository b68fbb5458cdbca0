/*
 * Reports whether the device runs an Android version below Jelly Bean, API level 16.
 */
package com.renrevex.paita.widget;

import android.os.Build;

public class VersionUtil {
	
	public static boolean isOlderThanJellyBean(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
			return true;
		}
		return false;
	}
}
