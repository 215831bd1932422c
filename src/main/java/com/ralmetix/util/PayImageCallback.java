package com.ralmetix.util;

import android.graphics.Bitmap;

/**
 * Receives a loaded pay image.
 */
public interface PayImageCallback {
    void onBitmapLoaded(Bitmap bitmap, int statusCode);
}
