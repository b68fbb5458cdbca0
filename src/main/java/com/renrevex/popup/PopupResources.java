/*
 * Groups the fixed integer resource IDs that the popup classes pass to inflate, findViewById and
 * setBackgroundResource, split into layouts, view ids and drawables. They are plain constants, so
 * they must match the IDs in the app's generated resources for those calls to find the right
 * layouts, views and drawables.
 */
package com.renrevex.popup;

public final class PopupResources {

    public static final class LayoutRes {
        public static final int poplist_grid_poplist = 0x7f030096;
        public static final int poplist_item_grid_poplist = 0x7f030097;
        public static final int poplist_item_simple_poplist = 0x7f030098;
        public static final int poplist_simple_poplist = 0x7f030099;
    }

    public static final class IdRes {
        public static final int grid_poplist = 0x7f0e024e;
        public static final int iv_grid_arrow = 0x7f0e0250;
        public static final int list_poplist = 0x7f0e0252;
        public static final int tv_item_grid_poplist = 0x7f0e024f;
        public static final int tv_title_item_poplist = 0x7f0e0251;
    }

    public static final class DrawableRes {
        public static final int poplist_corner_arrow = 0x7f020150;
        public static final int poplist_shape_grid_item = 0x7f020151;
        public static final int poplist_shape_grid_item_focus = 0x7f020152;
    }
}
