/*
 * Handles update-related intents. On action-update-error it closes itself and kills its own
 * process. On action-update-cancel-forground it only closes. For any other action it stays open
 * showing its layout.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renrevex.jingshi.R;

public class IntentActivity extends ParentActivity {

	public static final String ACTION_TYPE_ONE = "1";
	public static final String ACTION_TYPE_TWO = "2";
	public static final String ACTION_TO_UMENG_FEEDBACK_KEY = "ACTION_TO_UMENG_FEEDBACK";

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intent);
		Intent intent = getIntent();

		if (intent.getAction().equals("action-update-error")) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (intent.getAction().equals(
				"action-update-cancel-forground")) {
			finish();
		}
	}
}
