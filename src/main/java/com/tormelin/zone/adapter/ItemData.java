package com.tormelin.zone.adapter;

import android.os.Bundle;

import com.tormelin.zone.style.view.SuperStyleView;

/**
 * One row of a style list: the style code picks the creator that draws it.
 */
public class ItemData {
    public int styleId;
    /** Per-row view state kept across rebinding. */
    public Bundle extras;
    public SuperStyleView.OnStyleClickListener actionListener;

    public ItemData(int styleId) {
        this.styleId = styleId;
    }
}
