/*
 * Sets the exiting flag before finishing, the same pair of calls PageCallback.open makes after
 * starting the next reader.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

/** Leaves the reader, releasing its bitmaps. */
public class ReturnClickListener implements View.OnClickListener {
    private final VipImage image;

    public ReturnClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        VipImage.setExiting(image, true);
        image.finish();
    }
}
