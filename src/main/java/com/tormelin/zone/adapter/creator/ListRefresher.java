package com.tormelin.zone.adapter.creator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Redraws a list's rows (see AdapterCreatorHelper.refresh).
 */
public class ListRefresher {
    public static void refresh(RecyclerView recyclerView) {
        AdapterCreatorHelper.refresh(recyclerView);
    }
}
