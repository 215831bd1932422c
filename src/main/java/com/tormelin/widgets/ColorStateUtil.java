package com.tormelin.widgets;

import android.content.res.ColorStateList;

public class ColorStateUtil {

    /** {@code disabled} while the view is disabled, {@code enabled} otherwise. */
    public static ColorStateList createColorStateList(int disabled, int enabled) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, enabled});
    }
}
