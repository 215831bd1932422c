package com.tormelin;

import android.app.Application;

/**
 * Process-start setup of the analytics service (its full init waits for privacy consent).
 */
public class StartupInitializer {

    public static void init(Application application) {
        com.tormelin.analytics.Analytics.init();
    }
}
