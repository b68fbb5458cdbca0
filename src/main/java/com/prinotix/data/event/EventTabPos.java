/*
 * Tab-switch event that exposes one int position through getPos.
 */
package com.prinotix.data.event;

/**
 * 切换底部标签的事件
 */
public class EventTabPos {

	private int pos;

	public int getPos() {
		return pos;
	}
}
