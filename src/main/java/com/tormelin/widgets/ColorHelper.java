package com.tormelin.widgets;

import android.graphics.Color;

/** Colour arithmetic on packed ARGB ints. */
public class ColorHelper {

    /** The colour with its alpha replaced by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0x00ffffff);
    }

    /** Blends channel by channel: ratio 0 gives {@code from}, 1 gives {@code to}. */
    public static int blendColor(float ratio, int from, int to) {
        float inverse = 1f - ratio;
        return Color.argb(Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                Math.round(Color.red(from) * inverse + Color.red(to) * ratio),
                Math.round(Color.green(from) * inverse + Color.green(to) * ratio),
                Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio));
    }
}
