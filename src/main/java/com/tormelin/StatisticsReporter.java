/*
 * Reports an event code and name, with its context, through Analytics.onEvent.
 */
package com.tormelin;

import android.content.Context;

public class StatisticsReporter {

    public static void report(Context context, String code, String name) {
        Analytics.onEvent(context, code, name);
    }
}
