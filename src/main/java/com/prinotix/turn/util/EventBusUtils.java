/*
 * Thin static wrappers over EventBus.getDefault(), so every caller posts to and registers on the
 * same process-wide bus.
 */
package com.prinotix.turn.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
	public static void postSticky(Object event) {
		// The bus keeps the latest sticky event of each class and hands it to subscribers that
		// register later.
		EventBus.getDefault().postSticky(event);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	/**
	 * register runs only when isRegistered returns false.
	 */
	public static void registerIfNeeded(Object subscriber) {
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}
	
	
	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
	
	public static void removeStickyEvent(Class eventType) {
		EventBus.getDefault().removeStickyEvent(eventType);
	}
}
