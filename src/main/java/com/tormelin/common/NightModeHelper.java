package com.tormelin.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Switches a view tree between its day and night looks, which its level-list drawables hold as
 * levels (1 day, 0 night).
 */
public class NightModeHelper {
    public static void setNightMode(View view, int level) {
        setLevel(view.getBackground(), level);
        if (view instanceof ImageView) {
            setLevel(((ImageView) view).getDrawable(), level);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setNightMode(group.getChildAt(i), level);
            }
        }
    }

    private static void setLevel(Drawable d, int level) {
        if (d != null) {
            d.setLevel(level);
        }
    }
}
