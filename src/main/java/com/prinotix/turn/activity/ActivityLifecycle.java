/*
 * Start, stop, activity-result and destroy hooks that an implementer must provide.
 */
package com.prinotix.turn.activity;

import android.content.Intent;

public interface ActivityLifecycle {
	void start();
	void stop();
	void handleResult(int requestCode, int resultCode, Intent data);
	void destroy();
}
