package com.tormelin.common;

import android.graphics.drawable.Drawable;

/** Checks on cached drawables and sizes of drawable resources. */
public class ImageCache {
    public static ImageSize getDrawableSize(int resId) { return BitmapUtil.getImageSize(resId); }

    public static ImageSize getImageSize(int resId) { return BitmapUtil.getImageSize(resId); }

    /** True when there is no drawable or its bitmap is gone. */
    public static boolean isEmpty(Drawable d) { return BitmapUtil.isInvalid(d); }

    public static boolean isRecycled(Drawable d) { return BitmapUtil.isInvalid(d); }
}
