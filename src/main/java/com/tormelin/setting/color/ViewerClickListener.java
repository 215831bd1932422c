/*
 * Click listener that finishes the scheme viewer activity, closing the preview.
 */
package com.tormelin.setting.color;

import android.view.View;

/** Closes the scheme preview. */
class ViewerClickListener implements View.OnClickListener {

    private final ColorSchemeViewer activity;

    ViewerClickListener(ColorSchemeViewer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
