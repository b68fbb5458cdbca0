/*
 * Event object carrying one flag, hasNew, which is true until set otherwise.
 */
package com.prinotix.data.event;

public class EventFindNewPromotion {

	private boolean hasNew = true;

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;

	}

}
