/*
 * Immutable payment result event holding one success flag set by the constructor.
 */
package com.prinotix.data.event;

/**
 * 支付结果的事件
 */
public class EventPay {

	private boolean success;

	public EventPay(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
