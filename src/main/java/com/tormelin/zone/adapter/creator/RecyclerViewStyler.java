package com.tormelin.zone.adapter.creator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Redraws a list's rows (see AdapterCreatorHelper.refresh).
 */
public class RecyclerViewStyler {
    public static void applyStyle(RecyclerView recyclerView) {
        AdapterCreatorHelper.refresh(recyclerView);
    }
}
