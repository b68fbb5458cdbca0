/*
 * Receives the LocationInfo built from an accepted LocationHelper fix.
 */
package com.prinotix.turn.app;

public interface LocationCallback {
	public void onLocation(LocationInfo location);
}
