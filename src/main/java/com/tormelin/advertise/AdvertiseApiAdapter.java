/*
 * Abstract base that gives the optional AdvertiseApi methods empty defaults: no-ops, null views,
 * ids and reward ads, and false for Google ads support. A subclass still has to implement
 * requestAd, configAdvertise and isSupport.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdvertiseApiAdapter implements AdvertiseApi {
    @Override
    public boolean handleAd(Context context, AdPlatform platform, String unitId, AdvertiseListener listener) {
        // Delegates to AdvertiseHelper.canHandleAd, which returns false for any input.
        return AdvertiseHelper.canHandleAd(this, context, platform, unitId, listener);
    }

    @Override
    public View getAdView(Context context, int adId, String fragmentId, int position) {
        return null;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String tag, ViewGroup container) {

    }

    @Override
    public void fetchSplashAD(Activity context, ViewGroup container, View skipContainer, String appId, LegacyAdvertiseListener listener, AdPlatform platform) {

    }

    @Override
    public void hideAd() {

    }

    @Override
    public boolean isSupportGoogleAds() {
        // Defaults to false, unlike AdvertiseApiStubImpl, which answers true.
        return false;
    }

    @Override
    public String getAAId() {
        return null;
    }

    @Override
    public void bindView(View adView, int adSource, String adId) {

    }

    @Override
    public RewardAd loadRewardAd(Context context, String rewardCode, AdPlatform platform, AdvertiseEventListener listener, boolean showLoadingUI) {
        return null;
    }

    @Override
    public void init(Context context, String appKey, String channelId) {

    }

    @Override
    public void onDestroy(Activity context) {

    }
}
