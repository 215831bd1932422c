package com.tormelin.advertise;

/**
 * A rewarded video loaded by an ad SDK; its events go to the listener given at load time.
 */
public abstract class RewardAd {
    protected final AdvertiseEventListener listener;

    protected RewardAd(AdvertiseEventListener listener) {
        this.listener = listener;
    }

    /** Frees the SDK's ad. */
    public abstract void onRelease();
}
