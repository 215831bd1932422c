/*
 * Scroll listener that loads the next page when scrolling stops at the last row.
 */
package com.tormelin.setting.color;

import android.widget.AbsListView;

/** Reaching the end of a loaded, full page of the font list shows more fonts. */
class TypefaceScrollListener implements AbsListView.OnScrollListener {

    private final TypefaceActivity activity;

    TypefaceScrollListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the adapter is loaded and the current page is full. A short page means
        // the list has ended, and waiting for loaded avoids starting a second request.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.adapter.isLoaded() && activity.entities != null
                && activity.entities.size() >= activity.pageSize) {
            TypefaceMoreClickListener.loadMore(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
