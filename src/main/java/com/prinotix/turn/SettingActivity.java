/*
 * Settings screen whose click handler either starts an update check or logs out. logout is static
 * and takes any Context, so other screens can reuse it.
 */
package com.prinotix.turn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrevex.jingshi.R;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.update.UpdateDownloadService;

/**
 * 设置：检查更新、退出登录
 */
public class SettingActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitleBarText("设置");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_check_update:
			UpdateDownloadService.startCheckUpdate(this);
			break;
		case R.id.btn_logout:
			logout(this);
			break;
		}
	}

	/**
	 * 退出登录：清除本地用户信息，回到登录页
	 */
	public static void logout(Context context) {
		// Cleared before navigating, so the login screen already sees no saved user.
		DataAccessDao.getInstance().clearUserInfo();
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the login screen, and CLEAR_TASK together
		// with it removes the task's existing activities. Back therefore cannot return to the
		// logged-out user's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
