/*
 * The last-press time is static, so it is shared by every caller. Presses at 10000 ms and 11500 ms
 * differ by 1500, which is within 2000, so the second one allows exit.
 */
package com.prinotix.turn.util;

import com.lorvaro.wedgit.UIUtils;

/**
 * 再按一次退出：两秒内第二次按返回键才允许退出。
 */
public class BackPressGuard {
	private static final long INTERVAL = 2000;
	private static long lastPressTime = 0;

	public static boolean canExit() {
		long now = System.currentTimeMillis();
		if (now - lastPressTime > INTERVAL) {
			lastPressTime = now;
			UIUtils.toast("再按一次退出程序");
			return false;
		}
		// Resetting to 0 makes the next press after an exit ask again.
		lastPressTime = 0;
		return true;
	}
}
