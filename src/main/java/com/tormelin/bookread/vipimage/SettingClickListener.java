/*
 * Closes the controls first, then passes action 0 to VipImage.runNdbAction, which
 * NdbActionCallback treats as opening SettingAll.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

/** Opens the reading settings (ndb action 0). */
public class SettingClickListener implements View.OnClickListener {
    private final VipImage image;

    public SettingClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        VipImage.runNdbAction(image, 0);
    }
}
