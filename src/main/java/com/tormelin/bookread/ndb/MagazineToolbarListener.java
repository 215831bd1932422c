/*
 * Keeps the bottom bar in step with the toolbar. Each visibility change sets the bar's visibility
 * and plays the activity's matching show or hide animation, and hiding also closes the navigation
 * panel.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

import com.tormelin.common.ToolbarListener;

/** The bottom bar follows the toolbar, and the navigation panel closes with it. */
public class MagazineToolbarListener implements ToolbarListener {
    private final MagazineViewActivity activity;

    public MagazineToolbarListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToolbarVisibilityChanged(boolean visible) {
        // The bar is touched only when the activity has one; the panel is still closed on hide
        // either way.
        if (activity.bottomBar != null) {
            activity.bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            activity.bottomBar.startAnimation(visible ? activity.showAnimation : activity.hideAnimation);
        }
        // Only hiding closes the panel; showing the toolbar leaves the panel as it was.
        if (!visible) {
            activity.hideNavigationPanel();
        }
    }
}
