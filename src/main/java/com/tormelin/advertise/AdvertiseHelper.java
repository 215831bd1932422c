/*
 * canHandleAd ignores all its arguments and always returns false, so every handleAd that delegates
 * here reports false.
 */
package com.tormelin.advertise;

import android.content.Context;

public final class AdvertiseHelper {

    public static boolean canHandleAd(AdvertiseApi advertiseApi, Context context, AdPlatform platform, String unitId, AdvertiseListener listener) {
        return false;
    }

}
