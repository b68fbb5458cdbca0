/*
 * Checks whether the top activity of the most recently used running task has the given class name,
 * asking ActivityManager.getRunningTasks for just one task.
 */
package com.lorvaro.wedgit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 界面状态判断
 */
public class ActivityStateUtils {

	/** className的界面是否在本应用任务栈的最上面 */
	public static boolean isActivityOnTop(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		// getClassName returns the package-qualified name, so className must be fully qualified to
		// match; a null top activity counts as not on top.
		ComponentName top = tasks.get(0).topActivity;
		return top != null && top.getClassName().equals(className);
	}
}
