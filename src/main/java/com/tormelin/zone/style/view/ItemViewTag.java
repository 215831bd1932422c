package com.tormelin.zone.style.view;

/**
 * Tag of a form row: whether the row is to play its entry animation.
 */
public class ItemViewTag {
    public final boolean animate;

    public ItemViewTag(boolean animate) {
        this.animate = animate;
    }
}
