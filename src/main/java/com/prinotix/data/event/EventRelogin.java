/*
 * Relogin event carrying one message string, which stays null until it is set.
 */
package com.prinotix.data.event;

/**
 * 在别处登录, 需要重新登录的事件
 */
public class EventRelogin {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
