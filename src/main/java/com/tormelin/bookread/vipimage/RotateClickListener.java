/*
 * Closes the controls first, then passes action 1 to VipImage.runNdbAction, which
 * NdbActionCallback treats as a quarter turn.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

/** Turns the page a quarter (ndb action 1). */
public class RotateClickListener implements View.OnClickListener {
    private final VipImage image;

    public RotateClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        VipImage.runNdbAction(image, 1);
    }
}
