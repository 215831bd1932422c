package com.tormelin.advertise;

import android.os.SystemClock;

import com.tormelin.zone.ndaction.NdActionHandler;

/**
 * Host of an action that plays a rewarded video. An ad event marks the video as watched and
 * tells the reward panels; subclasses add their own handling.
 */
public abstract class RewardAdHandler extends NdActionHandler {

    public void onAdEvent(AdPlatform platform, AdFormat format, String unitId, String from) {
        RewardAdState.lastWatchTime = SystemClock.elapsedRealtime();
        RewardAdWatchNotifier.notifyWatched();
    }
}
