/*
 * Each call is checked against the platform and format first, then goes to the helper for that
 * format. init must run before configAdvertise or requestAd, because the three helpers are created
 * there.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.view.ViewGroup;

import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdvertiseListener;

/**
 * Pangle (TOUTIAO) ads, loaded by AdvertiseFactory by class name: banners, custom banners
 * (NORMAL_BANNER) and native feed ads, each through its helper.
 */
public class AdvertiseImpl extends AdvertiseApiAdapter {
    /**
     * Null until init builds it with the context passed in.
     */
    private ToutiaoBanner banner;
    private ToutiaoCustomBanner2 customBanner;
    private ToutiaoNativeFeed nativeFeed;

    @Override
    public void init(Context context, String appKey, String channelId) {
        super.init(context, appKey, channelId);
        banner = new ToutiaoBanner(context);
        customBanner = new ToutiaoCustomBanner2(context);
        nativeFeed = new ToutiaoNativeFeed(context);
    }

    @Override
    public boolean isSupport(AdPlatform platform, AdFormat format) {
        return platform == AdPlatform.TOUTIAO
                && (format == AdFormat.BANNER || format == AdFormat.NORMAL_BANNER || format == AdFormat.NATIVE);
    }

    @Override
    public <T extends AdvertiseListener> boolean configAdvertise(ViewGroup container, AdPlatform platform, AdFormat adFormat, String adId, Object adView, T listener) {
        // Any other platform, or any format besides the three banner and feed kinds, returns false
        // without reaching a helper.
        if (!isSupport(platform, adFormat)) {
            return false;
        }
        switch (adFormat) {
            case BANNER:
                return banner.showBanner(container, adId, adView, listener);
            case NORMAL_BANNER:
                return customBanner.loadBanner(container, adId, adView, listener);
            // After the isSupport check only NATIVE can reach this branch.
            default:
                return nativeFeed.showNativeAd(container, adId, adView, listener);
        }
    }

    /** Preloads banners and feed ads so a later configAdvertise can show one at once. */
    @Override
    public void requestAd(AdPlatform platform, AdFormat adFormat, String adId, AdvertiseListener listener) {
        // Unlike configAdvertise, this does not go through isSupport, so the platform is checked
        // here.
        if (platform != AdPlatform.TOUTIAO) {
            return;
        }
        // Only BANNER and NATIVE have a preload; NORMAL_BANNER and any other format are ignored
        // here and load only when configAdvertise shows them.
        if (adFormat == AdFormat.BANNER) {
            banner.preload(adId, listener);
        } else if (adFormat == AdFormat.NATIVE) {
            nativeFeed.preloadFeed(adId, listener);
        }
    }
}
