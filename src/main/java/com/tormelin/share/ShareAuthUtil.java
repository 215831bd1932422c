package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Third-party sign-in and share checks. No sign-in SDK ships with the app: sign-in is never
 * available and a request ends in onError; sharing uses the system share sheet.
 */
public class ShareAuthUtil {

    public static ShareAuthUtil getInstance(Activity activity) {
        return new ShareAuthUtil();
    }

    public static ShareAuthUtil forActivity(Activity activity) {
        return getInstance(activity);
    }

    /** Nothing to set up without a sign-in SDK. */
    public static void init(Context context) {
    }

    public static boolean isAuthAvailable(Activity activity) {
        return false;
    }

    public static boolean isAuthSupported(Activity activity) {
        return false;
    }

    public static boolean canShare(Activity activity) {
        return ShareDownUpActivity.canShare(activity);
    }

    public static boolean isAvailable(Activity activity) {
        return canShare(activity);
    }

    public void getPlatformInfo(Activity activity, int platform, ShareAuthListener listener) {
        listener.onError(platform, 0, new UnsupportedOperationException("sign-in with platform " + platform + " is not available"));
    }

    /** No sign-in runs, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** There are no platform buttons to offer, so their container is hidden. */
    public void configAuthView(ViewGroup platformContainer, ShareLoginListener listener) {
        if (platformContainer != null) {
            platformContainer.setVisibility(View.GONE);
        }
    }
}
