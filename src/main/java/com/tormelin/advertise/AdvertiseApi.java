/*
 * Common contract for ad providers. It covers requesting and configuring ads by platform, format
 * and unit id, support checks, ad views, splash and reward ads, lifecycle hooks and the
 * advertising id. AdvertiseApiAdapter, AdvertiseApiStubImpl and the factory's group implementation
 * all implement it.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.AdvertiseBaseApi;

public interface AdvertiseApi extends AdvertiseBaseApi {
    void requestAd(AdPlatform platform, AdFormat adFormat, String adId, AdvertiseListener listener);

    <T extends AdvertiseListener> boolean configAdvertise(ViewGroup container, AdPlatform platform, AdFormat adFormat, String adId, Object adView, T listener);

    boolean handleAd(Context context, AdPlatform platform, String unitId, AdvertiseListener<ActivityAdvertise> listener);

    boolean isSupport(AdPlatform platform, AdFormat format);

    /**
     * 获取配置的广告视图
     */
    View getAdView(Context context, int adId, String fragmentId,
                   int position);

    void loadFaceBookNativeAd(Context context, String tag, ViewGroup container);

    @Deprecated
    void fetchSplashAD(Activity context, ViewGroup container,
                       View skipContainer, String appId, LegacyAdvertiseListener listener, AdPlatform platform);

    void hideAd();

    void onDestroy(Activity context);

    String getAAId();

    void init(Context context, String appKey, String channelId);

    boolean isSupportGoogleAds();

    void bindView(View adView, int adSource, String adId);

    /**
     * Implementations shown here return null when they cannot produce a reward ad.
     */
    RewardAd loadRewardAd(Context context, String rewardCode, AdPlatform platform, AdvertiseEventListener listener, boolean showSystemLoadingUI);
}
