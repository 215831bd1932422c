/*
 * Forwards a coded event, with its name as label, to Analytics.onEvent.
 */
package com.tormelin;

import android.content.Context;

public class AnalyticsAgent {

    public static void onEvent(Context context, String code, String name) {
        Analytics.onEvent(context, code, name);
    }
}
