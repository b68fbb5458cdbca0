/*
 * Wraps a red badge dot on a target view; setShown attaches or detaches it and keeps the shown
 * flag in step.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.allenliu.badgeview.BadgeView;

public class BadgeDot {


    public static BadgeDot create(Context c, View target) {
        BadgeDot ret = new BadgeDot();
        ret.bindTo(c, target);
        return ret;
    }

    BadgeView badgeView ;
    boolean shown = false;
    View view;

    public BadgeDot bindTo(Context c, View target) {
        view = target;
        // The badge is bound so that it gets built, then unbound at once, so a new dot starts
        // hidden to match shown being false.
        badgeView = com.allenliu.badgeview.BadgeFactory.create(c)
                .setTextColor(Color.WHITE)
                .setWidthAndHeight(7, 7)
                .setBadgeBackground(Color.RED)
                .setTextSize(10)
                .setBadgeGravity(Gravity.RIGHT |Gravity.TOP).setShape(1).bind(target);
        badgeView.unbind();
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean flag) {
        // True always rebinds, even when the dot is already shown; false unbinds only a shown dot.
        if(flag) {
            badgeView.bind(view);
            shown = true;
            return;
        }
        if(shown) {
            badgeView.unbind();
            shown = false;
        }
    }
}
