package com.tormelin.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Finds the activity behind a context or a view. */
public class ActivityUtil {
    /** The activity the context is or wraps, null when there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return getActivity(view.getContext());
    }

    public static Activity findActivity(Context context) { return getActivity(context); }

    public static Activity findActivity(View view) { return getActivity(view); }
}
