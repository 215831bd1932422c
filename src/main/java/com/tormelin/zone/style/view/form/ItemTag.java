package com.tormelin.zone.style.view.form;

/**
 * Tag of an item view of a top text form: whether findViewAt may stop at it.
 */
public class ItemTag {
    final boolean selectable;

    public ItemTag(boolean selectable) {
        this.selectable = selectable;
    }
}
