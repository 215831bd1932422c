package com.tormelin.bookread.ndb;

/** Hides the zoom controls after a while without use. */
public class ZoomHideTask implements Runnable {
    private final MagazineViewActivity activity;

    public ZoomHideTask(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.zoomControls != null) {
            activity.zoomControls.hide();
        }
    }
}
