package com.tormelin.util.skin;

import android.app.Activity;

public class SkinUtil {

    /** Makes sure the skin manager exists before a screen applies skins. */
    public static void init() {
        SkinManager.getInstance();
    }

    /** Drops the registration of a screen that is going away. */
    public static void release(Activity activity) {
        SkinListenerRegistry registry = SkinListenerRegistry.getInstance();
        if (registry.getListener() == activity) {
            registry.unregister();
        }
    }
}
