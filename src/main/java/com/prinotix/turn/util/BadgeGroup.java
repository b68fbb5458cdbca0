/*
 * Keeps a list of distinct badge dots and reports whether any of them is visible.
 */
package com.prinotix.turn.util;

import java.util.ArrayList;
import java.util.List;

public class BadgeGroup {

    List<BadgeDot> items = null;
    public BadgeGroup() {
        items = new ArrayList<BadgeDot>();
    }

    public void add(BadgeDot dot) {
        // A dot added twice is listed only once.
        if(items.contains(dot)) {
            return;
        }
        items.add(dot);
    }
    public void remove(BadgeDot dot) {
        if(items.contains(dot)) {
            items.remove(dot);
        }
    }
    public boolean anyShown() {
        // Stops at the first shown dot; an empty group yields false.
        for (BadgeDot dot: items) {
            if(dot.isShown()) {
                return true;
            }
        }
        return false;
    }

}
