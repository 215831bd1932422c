package com.tormelin.zone.adapter.creator;

import com.tormelin.zone.adapter.FormItem;

/**
 * Base of the book mix rows: keeps the item bound last, so binding the same item again is skipped.
 */
public abstract class BaseMixCreator<H extends ItemHolder> extends BaseItemCreator<H, FormItem> {
    protected FormItem currentItem;

    public BaseMixCreator(int layoutId) {
        super(layoutId);
    }
}
