/*
 * A RewardAd with no underlying ad: it passes null to the superclass and does nothing on release.
 */
package com.tormelin.advertise;

public class EmptyRewardAd extends RewardAd {
    public EmptyRewardAd() {
        super(null);
    }

    @Override
    public void onRelease() {

    }
}
