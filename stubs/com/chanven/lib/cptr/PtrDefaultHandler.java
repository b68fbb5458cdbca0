/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.PtrDefaultHandler: a pull
 * may start a refresh only while the content is scrolled to its top.
 */
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}

	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
