package com.tormelin.common;

/** Intrinsic size of a drawable resource. */
public class DrawableSizeUtil {
    public static ImageSize getSize(int resId) { return BitmapUtil.getImageSize(resId); }
}
