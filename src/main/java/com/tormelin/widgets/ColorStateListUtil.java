package com.tormelin.widgets;

import android.content.res.ColorStateList;

public class ColorStateListUtil {

    /** {@code normal} while the view is not selected, {@code selected} while it is. */
    public static ColorStateList create(int normal, int selected) {
        return ColorStateHelper.selectedColors(normal, selected);
    }
}
