/*
 * Immutable event carrying a bottom tab position and whether that tab's red dot should show.
 */
package com.prinotix.data.event;

/**
 * 底部标签的红点事件
 */
public class EventBadge {

	private int pos;
	private boolean show;

	public EventBadge(int pos, boolean show) {
		this.pos = pos;
		this.show = show;
	}

	public int getPos() {
		return pos;
	}

	public boolean isShow() {
		return show;
	}
}
