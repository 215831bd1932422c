package com.tormelin.bookread.ndb;

import com.tormelin.common.NavigationScrollListener;

/** The navigation bar moved: the page at that percentage is shown. */
public class MagazineScrollListener implements NavigationScrollListener {
    private final MagazineViewActivity activity;

    public MagazineScrollListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(int percent) {
        activity.currentPage = percent;
        activity.refresh();
    }
}
