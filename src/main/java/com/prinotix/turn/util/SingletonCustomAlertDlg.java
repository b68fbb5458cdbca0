/*
 * Shows one modal message dialog at a time, titled with the app name, whose button logs the user
 * out through SettingActivity.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.view.View;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.MessageDialog;
import com.prinotix.turn.SettingActivity;

/**
 * 退出提示框 
 */
public enum SingletonCustomAlertDlg {
    SEFL;

    private MessageDialog mCustomAlertDialog;
    
    public void show(final Context context, String content) {
        // An earlier dialog is dismissed if still showing and always replaced, so the newest
        // context and content win.
        if (mCustomAlertDialog != null) {
        	mCustomAlertDialog.dismiss();
        	mCustomAlertDialog = null;
        }
        
        if (mCustomAlertDialog == null) {
        	mCustomAlertDialog = new MessageDialog(context);
			// Back presses and outside touches cannot close it.
			mCustomAlertDialog.setCancelable(false);
			mCustomAlertDialog.setTitle(context.getString(R.string.app_name));
        	mCustomAlertDialog.setLeftButton("确定", new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// Logout uses the context captured by this particular call.
        			SettingActivity.logout(context);
        		}
        	});
        	mCustomAlertDialog.setContentText(content);
        }
        
        if (!mCustomAlertDialog.isShowing()) {
        	mCustomAlertDialog.show();
        }
    }
}
