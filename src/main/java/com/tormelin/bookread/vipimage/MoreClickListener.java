/*
 * Closes the controls first, then passes action 3 to VipImage.runNdbAction, which
 * NdbActionCallback treats as showing the bottom panel.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

/** Shows the next-image panel (ndb action 3). */
public class MoreClickListener implements View.OnClickListener {
    private final VipImage image;

    public MoreClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        VipImage.runNdbAction(image, 3);
    }
}
