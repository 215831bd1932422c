package com.tormelin.widgets;

public class ColorUtil {

    /** The colour with its alpha replaced by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        return ColorHelper.withAlpha(color, alpha);
    }
}
