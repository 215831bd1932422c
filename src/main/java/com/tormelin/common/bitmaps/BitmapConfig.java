package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/** A step applied to a loaded bitmap before it is shown; process returns the bitmap to use. */
public interface BitmapConfig {
    Bitmap process(Bitmap bitmap);

    default Bitmap apply(Bitmap bitmap) {
        return process(bitmap);
    }
}
