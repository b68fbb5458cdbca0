package com.prinotix.turn.app;

/**
 * Receives each accepted fix, after LocationHelper has already stopped its client.
 */
public abstract interface LocationCallback {
	public abstract void onLocation(LocationInfo location);
}
