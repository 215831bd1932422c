/*
 * Click listener for the more row; its static loadMore is shared with the scroll listener.
 */
package com.tormelin.setting.color;

import android.view.View;

/** Shows ten more fonts, asking the server when the cache holds fewer. */
class TypefaceMoreClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    TypefaceMoreClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        loadMore(activity);
    }

    static void loadMore(TypefaceActivity activity) {
        // Each call grows the page by ten, e.g. from 10 to 20, and takes up to that many fonts
        // from the cache.
        activity.pageSize += 10;
        activity.adapter.setPageSize(activity.pageSize);
        activity.entities = TypefaceCache.getEntities(activity.pageSize, false);
        activity.adapter.setEntities(activity.entities);
        // If the cache holds fewer fonts than the new page size, the adapter shows loading and
        // message 1000 asks the server for the list.
        if (activity.entities.size() < activity.pageSize) {
            activity.adapter.setLoaded(false);
            activity.handler.sendEmptyMessage(1000);
        }
    }
}
