/*
 * Holds one action number and performs it when run. Rotate and zoom step a counter and show
 * waiting before reloading. Settings sets keepBitmap before starting SettingAll with request code
 * 0. Any number other than 0, 1 or 2 shows the bottom panel.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;

import com.tormelin.setting.SettingAll;

/** A reader action: 0 settings, 1 rotate, 2 zoom (three steps), 3 the next-image panel. */
public class NdbActionCallback implements Runnable {
    private final VipImage image;
    private final int action;

    public NdbActionCallback(VipImage image, int action) {
        this.image = image;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                VipImage.setKeepBitmap(image, true);
                image.startActivityForResult(new Intent(image, SettingAll.class), 0);
                break;
            case 1:
                // Cycles 0, 1, 2, 3; ReloadThread turns the page 90 degrees per step.
                image.rotateStep = (image.rotateStep + 1) % 4;
                image.showWaiting(0);
                image.reloadImages();
                break;
            case 2:
                // Cycles 0, 1, 2; ReloadThread scales by 1 + 0.25 per step, giving 1, 1.25 and
                // 1.5.
                image.scaleStep = (image.scaleStep + 1) % 3;
                image.showWaiting(0);
                image.reloadImages();
                break;
            default:
                VipImage.showBottomPanel(image);
                break;
        }
    }
}
