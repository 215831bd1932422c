/*
 * Holds splash state between presenter callbacks: the ad settings from the config response, the
 * countdown value, and the flags for timeout, skipping and whether the splash has finished. All
 * values are plain fields except requested. requested is volatile, so a read sees the latest
 * write.
 */
package com.tormelin.mvp.splash;

import com.tormelin.home.AdInfo;
import com.tormelin.home.AdInfoFactory;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class SplashModelImpl implements SplashContract.SplashModel {
    /**
     * Written through a synchronized setter, but isRequested reads it without locking and relies
     * on volatile for visibility.
     */
    private volatile boolean requested;
    private String gdsId = "";
    /**
     * Stays -1 until a config response sets it.
     */
    private int adType = -1;
    private int showCount = 0;
    private boolean adFinished;
    private List<ProtocolData.Response_1019_AdItem> adItems;

    private AdInfo adProvider;
    /**
     * Starts false; the presenter toggles it so the jump to the main screen happens on whichever
     * of ad dismissal or resume finds it already true.
     */
    private boolean canSkip = false;

    @Override
    public boolean isRequested() {
        return requested;
    }

    public void setGdsId(String gdsId) {
        this.gdsId = gdsId;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setAdFinished(boolean adFinished) {
        this.adFinished = adFinished;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public boolean isAdFinished() {
        return adFinished;
    }

    @Override
    public void setAdItems(List<ProtocolData.Response_1019_AdItem> adItems) {
        this.adItems = adItems;
    }

    @Override
    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    @Override
    public synchronized void setRequested(boolean requested) {
        this.requested = requested;
    }

    @Override
    public AdInfo getAdProvider() {
        // The first call creates the provider through the factory; later calls return the same
        // object. The config request already triggers this call.
        if (adProvider == null) {
            adProvider = AdInfoFactory.create();
        }
        return adProvider;
    }

    @Override
    public boolean canSkip() {
        return canSkip;
    }

    @Override
    public String getGdsId() {
        return gdsId;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public List<ProtocolData.Response_1019_AdItem> getAdItems() {
        return adItems;
    }

}
