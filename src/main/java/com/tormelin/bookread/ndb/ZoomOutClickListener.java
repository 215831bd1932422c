/*
 * Zoom-out button: scales the layer view down one step when there is one, then brings the zoom
 * controls back up.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

/** Shrinks the page and keeps the zoom controls up. */
public class ZoomOutClickListener implements View.OnClickListener {
    private final MagazineViewActivity activity;

    public ZoomOutClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getLayerView() != null) {
            activity.getLayerView().zoomOut();
        }
        // Runs even without a layer view, so the controls stay up after every tap.
        activity.showZoomControls();
    }
}
