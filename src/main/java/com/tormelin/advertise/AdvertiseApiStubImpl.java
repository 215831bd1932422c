/*
 * Implements AdvertiseApi with no ad behaviour. Requests and lifecycle calls are ignored,
 * configuration and support checks return false, and views, ids and reward ads are null.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdvertiseApiStubImpl implements AdvertiseApi {

    @Override
    public void requestAd(AdPlatform platform, AdFormat format, String unitId, AdvertiseListener listener) {
        // ignored
    }

    @Override
    public <T extends AdvertiseListener> boolean configAdvertise(ViewGroup container, AdPlatform platform, AdFormat format, String adId, Object adView, T listener) {
        return false;
    }

    @Override
    public boolean handleAd(Context context, AdPlatform platform, String unitId, AdvertiseListener listener) {
        // Goes through AdvertiseHelper.canHandleAd, which returns false for any input, so this
        // also returns false.
        return AdvertiseHelper.canHandleAd(this, context, platform, unitId, listener);
    }

    @Override
    public boolean isSupport(AdPlatform platform, AdFormat format) {
        return false;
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

    /**
     * This stub is the one implementation here that reports Google ads support as true, although
     * it never serves an ad.
     */
    @Override
    public boolean isSupportGoogleAds() {
        return true;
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
        // Returns null rather than an EmptyRewardAd, so callers have to handle null.
        return null;
    }

    @Override
    public void init(Context context, String appKey, String channelId) {

    }

    @Override
    public void onDestroy(Activity context) {

    }
}
