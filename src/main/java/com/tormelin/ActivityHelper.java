/*
 * Forwards to ActivityUtils.getActivity, which unwraps the context to its activity.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;

public class ActivityHelper {

    public static Activity getActivity(Context context) {
        return ActivityUtils.getActivity(context);
    }
}
