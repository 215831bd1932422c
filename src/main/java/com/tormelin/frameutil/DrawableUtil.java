/*
 * Forwards each call unchanged to ResourceUtil, so lookup and the handling of an unknown id are
 * whatever ResourceUtil does.
 */
package com.tormelin.frameutil;

import android.graphics.drawable.Drawable;

/** Drawable, colour and dimension resources; see {@link ResourceUtil}. */
public class DrawableUtil {
    public static Drawable getDrawable(int resId) { return ResourceUtil.getDrawable(resId); }

    public static int getColor(int resId) { return ResourceUtil.getColor(resId); }

    public static float getDimension(int resId) { return ResourceUtil.getDimension(resId); }
}
