/*
 * Tracks the grid's selection in the manager's pendingIndex, so the manager can read which scheme
 * is pending.
 */
package com.tormelin.setting.color;

import android.view.View;
import android.widget.AdapterView;

/** Keeps the selected grid position as the manager's pending scheme. */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final ColorSchemeManager manager;

    ItemSelectedListener(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        manager.pendingIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // -1 means no scheme is pending.
        manager.pendingIndex = -1;
    }
}
