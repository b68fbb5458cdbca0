/*
 * Launch screen that routes once, when it is created, based on the saved openId, and then finishes
 * so it does not stay in the back stack.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;

import com.prinotix.data.dao.DataAccessDao;

/**
 * 启动页：未登录（openId 为空，同 MainFragment.checkLogin）打开登录页，已登录打开主界面，然后关闭自己
 */
public class WelcomesActivity extends NoneImmerParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
		// A null openId and an empty openId both count as logged out.
		boolean hasLogin = openId != null && openId.length() > 0;
		Intent intent = new Intent(this, hasLogin ? MainTabActivity.class : LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
