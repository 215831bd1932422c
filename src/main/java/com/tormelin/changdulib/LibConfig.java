/*
 * Holds one shared instance that reports whether the app was built debuggable, from the
 * application flags of the context stored in AppConstants.
 */
package com.tormelin.changdulib;

import android.content.pm.ApplicationInfo;

import com.tormelin.changdulib.constant.AppConstants;

/** Build settings of the library. */
public class LibConfig {
    private static final LibConfig instance = new LibConfig();

    public static LibConfig getInstance() {
        return instance;
    }

    /** True in a debuggable build. */
    public boolean isDebug() {
        // This is false until AppConstants.init has stored a context.
        return AppConstants.getContext() != null
                && (AppConstants.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
