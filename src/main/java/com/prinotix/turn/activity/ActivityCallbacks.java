/*
 * Receives an activity's results and view clicks, and releases held resources.
 */
package com.prinotix.turn.activity;

import android.content.Intent;
import android.view.View;

public interface ActivityCallbacks {
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onClick(View view);
	void release();
}
