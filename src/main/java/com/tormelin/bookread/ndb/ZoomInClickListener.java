/*
 * Zoom-in button: scales the layer view up one step when there is one, then brings the zoom
 * controls back up.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

/** Enlarges the page and keeps the zoom controls up. */
public class ZoomInClickListener implements View.OnClickListener {
    private final MagazineViewActivity activity;

    public ZoomInClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getLayerView() != null) {
            activity.getLayerView().zoomIn();
        }
        // Runs even without a layer view, so the controls stay up after every tap.
        activity.showZoomControls();
    }
}
