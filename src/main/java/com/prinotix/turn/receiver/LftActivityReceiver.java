/*
 * Passes every received broadcast to a single listener set by the screen. Broadcasts that arrive
 * before setListener, or after it is given null, are dropped.
 */
package com.prinotix.turn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把收到的广播交给界面设置的监听者。
 */
public class LftActivityReceiver extends BroadcastReceiver {
	public interface LftActivityListener {
		void onEvent(Context context, Intent intent);
	}

	private LftActivityListener listener;

	public void setListener(LftActivityListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onEvent(context, intent);
		}
	}
}
