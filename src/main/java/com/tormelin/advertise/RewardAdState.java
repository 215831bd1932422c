package com.tormelin.advertise;

/**
 * When the last rewarded video was watched (SystemClock.elapsedRealtime), for the cool-down
 * before the next one.
 */
public class RewardAdState {
    public static long lastWatchTime;
}
