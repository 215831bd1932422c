/*
 * Static hooks that the loader's wrapped listeners call with a ready ad; both methods return
 * without acting on their arguments.
 */
package com.tormelin.advertise;

public final class AdvertiseNotifier {

    public static void notifyAdEvent(final AdvertiseListener advertiseListener, AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
    }


    public static void bindAdvertise(final AdvertiseListener advertiseListener, final AdvertiseBase advertiseBase) {
    }
}
