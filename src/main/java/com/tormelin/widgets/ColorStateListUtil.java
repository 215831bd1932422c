package com.tormelin.widgets;

import android.content.res.ColorStateList;

public class ColorStateListUtil {

    /** {@code selected} while the view is selected, {@code normal} otherwise. */
    public static ColorStateList create(int selected, int normal) {
        return ColorStateHelper.selectedColors(normal, selected);
    }
}
