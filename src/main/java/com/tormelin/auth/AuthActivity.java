/*
 * Starts sign-in by asking ShareAuthUtil for the platform info of platform code 901. The result
 * goes to the given listener.
 */
package com.tormelin.auth;

import android.app.Activity;

import com.tormelin.share.ShareAuthListener;
import com.tormelin.share.ShareAuthUtil;

/**
 * Sign-in on first install with the default platform.
 */
public class AuthActivity {
    private static final int DEFAULT_PLATFORM = 901;

    public static void startAuth(Activity activity, ShareAuthListener listener) {
        ShareAuthUtil.getInstance(activity).getPlatformInfo(activity, DEFAULT_PLATFORM, listener);
    }
}
