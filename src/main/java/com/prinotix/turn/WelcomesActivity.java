package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开主界面后关闭自己
 */
public class WelcomesActivity extends NoneImmerParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
