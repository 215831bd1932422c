package com.tormelin.bookread.ndb;

import android.view.View;

/** A tap in the navigation panel closes it and redraws the page chosen. */
public class MagazineNavClickListener implements View.OnClickListener {
    private final MagazineViewActivity activity;

    public MagazineNavClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideNavigationPanel();
        activity.refresh();
    }
}
