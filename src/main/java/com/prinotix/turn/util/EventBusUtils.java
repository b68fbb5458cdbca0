package com.prinotix.turn.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
	public static void postSticky(Object event) {
		EventBus.getDefault().d(event);
	}

	public static void unregister(Object event) {
		EventBus.getDefault().f(event);
	}

	/**
	 * The subscriber is passed to b here, while removeStickyEvent passes a Class to b. a runs only
	 * when b returns false.
	 */
	public static void registerIfNeeded(Object event) {
		if (!EventBus.getDefault().b(event)) {
			EventBus.getDefault().a(event);
		}
	}
	
	
	public static void post(Object event) {
		EventBus.getDefault().c(event);
	}
	
	public static void removeStickyEvent(Class event) {
		EventBus.getDefault().b(event);
	}
}
