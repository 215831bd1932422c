/*
 * Closes the scheme download page when its back button is tapped, returning to the page that
 * opened it.
 */
package com.tormelin.setting.color;

import android.view.View;

/** The back button of the scheme list. */
class BackClickListener implements View.OnClickListener {

    private final ColorSchemeDownloadActivity activity;

    BackClickListener(ColorSchemeDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
