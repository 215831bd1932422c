package com.tormelin.changdulib.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Lets a closed screen's views and drawables be collected. */
public class ActivityCleaner {
    /** Detaches the drawables of the screen's views and empties its view groups. */
    public static void clean(Activity activity) {
        if (activity.getWindow() != null) {
            unbind(activity.getWindow().getDecorView());
        }
    }

    private static void unbind(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
