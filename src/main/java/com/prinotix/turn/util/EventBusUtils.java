package com.prinotix.turn.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
	public static void postSticky(Object event) {
		EventBus.getDefault().postSticky(event);
	}

	public static void unregister(Object event) {
		EventBus.getDefault().unregister(event);
	}

	/**
	 * register runs only when isRegistered returns false.
	 */
	public static void registerIfNeeded(Object event) {
		if (!EventBus.getDefault().isRegistered(event)) {
			EventBus.getDefault().register(event);
		}
	}
	
	
	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
	
	public static void removeStickyEvent(Class event) {
		EventBus.getDefault().removeStickyEvent(event);
	}
}
