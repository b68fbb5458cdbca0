/*
 * Hosts a single MainFragment and forwards clicks and activity results to it through the
 * ActivityCallbacks interface. On first creation it creates and adds the fragment. After
 * recreation the fragment manager has already restored the fragment, so it is looked up by
 * container id instead. A back press is passed on only when BackPressGuard.canExit() allows it.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrevex.jingshi.R;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.fragment.mian.MainFragment;
import com.prinotix.turn.util.BackPressGuard;
import com.umeng.analytics.MobclickAgent;

public class MainHallSingleActivity extends ParentActivity {

	private MainFragment mainFragment;
	private ActivityCallbacks hallDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_single_hall);
		// Finding the restored instance keeps hallDelegate pointing at the fragment that is
		// actually shown.
		mainFragment = savedInstanceState == null ? new MainFragment()
				: (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fg_main_hall);
		hallDelegate = mainFragment;
		// Adding again after a restore would stack a second MainFragment in fg_main_hall.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fg_main_hall, mainFragment).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onClick(View view) {
		if (hallDelegate != null) {
			hallDelegate.onClick(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the fragment instead of the default activity handling.
		if (hallDelegate != null) {
			hallDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (BackPressGuard.canExit()) {
			super.onBackPressed();
		}
	}
}
