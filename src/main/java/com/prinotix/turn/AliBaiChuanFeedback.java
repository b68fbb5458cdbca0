/*
 * Hosts the feedback fragment supplied by FeedbackAPI in this activity's content area. On creation
 * it registers itself as FeedbackAPI.activity and swaps that fragment into R.id.content. On
 * destruction it asks FeedbackAPI to release both the fragment and the activity, so the two steps
 * pair up across the lifecycle.
 */
package com.prinotix.turn;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.renrevex.jingshi.R;

public class AliBaiChuanFeedback extends ParentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alibaichuan_feedback);
		ImageView iv_hidden = (ImageView) findViewById(R.id.iv_hidden);
		iv_hidden.setBackgroundResource(R.drawable.yw_1222);
		FeedbackAPI.activity = this;
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content, FeedbackAPI.getFeedbackFragment());
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static FeedbackAPI reference stops it from keeping this finished activity
		// reachable.
		FeedbackAPI.cleanFeedbackFragment();
		FeedbackAPI.cleanActivity();
	}
}
