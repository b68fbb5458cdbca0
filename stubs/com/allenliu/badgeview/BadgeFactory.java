/*
 * Stand-in for the AllenLiu BadgeView library's com.allenliu.badgeview.BadgeFactory: makes a badge.
 */
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

	public static BadgeView create(Context context) {
		return new BadgeView(context);
	}
}
