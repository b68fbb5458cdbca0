/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.PtrClassicFrameLayout: the
 * pull-to-refresh frame with the classic text header (all of it in PtrFrameLayout).
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
