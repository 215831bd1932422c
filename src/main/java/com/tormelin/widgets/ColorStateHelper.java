package com.tormelin.widgets;

import android.content.res.ColorStateList;

public class ColorStateHelper {

    /** Text colours that switch to {@code selected} while the view is selected. */
    public static ColorStateList selectedColors(int normal, int selected) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal});
    }
}
