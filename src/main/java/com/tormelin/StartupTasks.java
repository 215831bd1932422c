package com.tormelin;

import com.tormelin.analytics.Analytics;

/**
 * Tasks run once the home screen is created.
 */
public class StartupTasks {

    public static void run() {
        Analytics.onAppStart();
    }
}
