/*
 * Closes the controls first, then passes action 2 to VipImage.runNdbAction, which
 * NdbActionCallback treats as one zoom step.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

/** Zooms the page a step (ndb action 2). */
public class ZoomClickListener implements View.OnClickListener {
    private final VipImage image;

    public ZoomClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        VipImage.runNdbAction(image, 2);
    }
}
