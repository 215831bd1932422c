/*
 * Both lookups share one walk down the ContextWrapper layers.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the activity behind a context or a view.
 */
public class ActivityUtils {

    public static Activity getActivity(Context context) {
        // Stops at the first Activity; a chain that ends elsewhere, as the application context
        // does, or a null context gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static Activity getActivity(View view) {
        return view == null ? null : getActivity(view.getContext());
    }
}
