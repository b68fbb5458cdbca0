/*
 * Wraps one activity's window to set the status and navigation bar colors, the translucent-status
 * flag and light status-bar icons.
 */
package com.prinotix.turn.wedgit;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏/导航栏着色。setStatusBarColor、setNavigationBarColor 取颜色资源id，
 * setBackgroundColor 取颜色值。
 */
public class StatusBarTinter {
	private final Activity activity;
	private final Window window;

	public StatusBarTinter(Activity activity) {
		this.activity = activity;
		this.window = activity.getWindow();
	}

	public void setTranslucent(boolean translucent) {
		if (translucent) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setBackgroundColor(int color) {
		// Without this flag the window does not draw the bar background, and the color below would
		// not show.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	public void setStatusBarColor(int colorRes) {
		// Resolves the resource id to a color value and goes through setBackgroundColor, so the
		// bar-background flag is set as well.
		setBackgroundColor(activity.getResources().getColor(colorRes));
	}

	public void setNavigationBarColor(int colorRes) {
		window.setNavigationBarColor(activity.getResources().getColor(colorRes));
	}

	public void setLightMode(boolean light) {
		View decor = window.getDecorView();
		// Reads the current flags first so other system UI flags survive the toggle.
		int flags = decor.getSystemUiVisibility();
		if (light) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}
