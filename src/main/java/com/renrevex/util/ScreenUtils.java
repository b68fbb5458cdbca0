/*
 * Reads current display metrics into a Point on each call; getScreenWidth takes just its x value.
 */
package com.renrevex.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}
}
