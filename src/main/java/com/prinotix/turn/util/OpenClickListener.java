/*
 * On click, opens the promotion's info URL through one manager, then dismisses the dialog held by
 * the other, which may be the same object.
 */
package com.prinotix.turn.util;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
	final PromotionManager dialogOwner;
	final PromotionManager manager;
	OpenClickListener(PromotionManager dialogOwner, PromotionManager manager) {
		this.dialogOwner = dialogOwner;
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.openUrlInfo();
		dialogOwner.dialog.dismiss();
	}
}
