package com.tormelin;

import android.os.StrictMode;

/**
 * Lets the app hand file:// uris to other apps (installer, viewers) on Android 7+, as the
 * file browser and the update download do.
 */
public class CompatInstaller {

    public static void install() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
