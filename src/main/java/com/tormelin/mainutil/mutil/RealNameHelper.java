/*
 * Forwards real-name checks to RealNameChecker. Callback extends RealNameChecker's callback type,
 * so it can be passed straight to checkRealName.
 */
package com.tormelin.mainutil.mutil;

import android.content.Intent;

import com.tormelin.BaseActivity;

/** Real-name verification before posting; see {@link RealNameChecker}. */
public class RealNameHelper {
    /** Told whether verification went through. */
    public interface Callback extends RealNameChecker.RealNameCallback {
    }

    public static boolean isVerified() { return RealNameChecker.isVerified(); }

    public static void verify(BaseActivity activity, Callback callback) { RealNameChecker.checkRealName(activity, callback); }

    /**
     * Passes the activity result through unchanged.
     */
    public static void handleActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        RealNameChecker.onActivityResult(activity, requestCode, resultCode, data);
    }
}
