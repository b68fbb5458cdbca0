/*
 * Dismisses the dialog held by the given PromotionManager on click, reading that field at click
 * time.
 */
package com.prinotix.turn.util;

import android.view.View;

/**
 * 关闭按钮点击回调
 */
class DismissClickListener implements View.OnClickListener {
	final PromotionManager manager;
	DismissClickListener(PromotionManager manager) {
		this.manager = manager;
	}
	@Override
	public void onClick(View v) {
		manager.dialog.dismiss();
	}
}
