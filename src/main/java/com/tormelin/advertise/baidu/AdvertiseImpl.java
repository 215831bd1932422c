/*
 * Routes Baidu ad calls to three per-format helpers for banner, splash and native ads. init must
 * run first, because it builds the helpers that configAdvertise, requestAd and onDestroy use;
 * before init those fields are null. Each entry point returns false or does nothing when the
 * platform is not BAIDU, so the caller can offer the same request to several platform adapters in
 * turn. fetchSplashAD is a separate, older path that creates a splash ad directly and relays its
 * callbacks to a LegacyAdvertiseListener.
 */
package com.tormelin.advertise.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseSplashListener;
import com.tormelin.advertise.LegacyAdvertiseListener;

public class AdvertiseImpl extends AdvertiseApiAdapter {
    private static final String TAG = "baiduAdvertiseImpl";
    /**
     * The three helpers are created in init and stay null until then.
     */
    BaiduBanner baiduBanner;
    BaiduSplash baiduSplash;
    BaiduNative baiduNative;
    
    private Context context;

    @Override
    public <T extends AdvertiseListener> boolean configAdvertise (ViewGroup containerForSplash, AdPlatform platform, AdFormat adFormat, String adUnitId, Object tag, T adListener) {
        if ( platform != AdPlatform.BAIDU )
            return false;

        switch (adFormat) {
            case BANNER:
                return baiduBanner.showBanner(containerForSplash, platform, adFormat, adUnitId, tag, adListener);
            case SPLASH:
                // The SPLASH branch casts the listener, so a caller asking for a splash must pass
                // an AdvertiseSplashListener or a ClassCastException is thrown.
                return baiduSplash.showSplash(containerForSplash, adUnitId, tag, (AdvertiseSplashListener) adListener);
            case NATIVE:
                return baiduNative.showNative(containerForSplash, adUnitId, tag, adListener);
        }

        // Reached for any format without a case above.
        return false;
    }

    /**
     * @param containerForSplash 广告容器
     * @param spotId             广告ID
     */
    @Deprecated
    @Override
    public void fetchSplashAD(Activity activity, final ViewGroup containerForSplash, View skipContainer, String spotId, final LegacyAdvertiseListener listener,
                              AdPlatform platform) {
        if (platform != AdPlatform.BAIDU) {
            return;
        }

        // Each SDK callback is logged and then forwarded one-to-one to the legacy listener.
        SplashAdListener splashListener = new SplashAdListener() {
            @Override
            public void onAdPresent() {
                Log.i(TAG, "onAdPresent");
                listener.onADPresent();
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i(TAG, "onAdFailed" + reason);
                // The reason text's hashCode becomes the numeric code, so equal texts always map
                // to equal codes.
                listener.onADFailed(reason.hashCode());
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
                listener.onADClicked();
            }

            //开屏关闭时调用
            @Override
            public void onAdDismissed() {
                Log.i(TAG, "onAdDismissed");
                listener.onADDismissed();
            }
        };

        //加载一个开屏广告
        new SplashAd(activity, containerForSplash, splashListener, spotId, true);
    }

    @Override
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        
        // The helpers are rebuilt on every init, but the banner and native view caches are static,
        // so cached views outlive a re-init.
        super.init(context, appId, appKey);
        com.baidu.mobads.b_2.m(true);
        baiduBanner = new BaiduBanner(context);
        baiduSplash = new BaiduSplash(context);
        baiduNative = new BaiduNative(context);
    }

    @Override
    public boolean isSupport(AdPlatform platform, AdFormat adFormat) {
        if (platform != AdPlatform.BAIDU)
            return false;

        // Keep this list in step with the switch cases in configAdvertise and requestAd.
        return adFormat == AdFormat.SPLASH || adFormat == AdFormat.BANNER || adFormat == AdFormat.NATIVE;
    }

    @Override
    public void onDestroy (Activity activity) {
        // Only banners are grouped per activity, so only banners are torn down here.
        baiduBanner.destroyActivityViews(activity);
    }

    @Override
    public void requestAd(AdPlatform platform, AdFormat adFormat, String adUnitId, AdvertiseListener adListener) {
        if (platform != AdPlatform.BAIDU)
            return;

        switch (adFormat) {
            case BANNER:
                baiduBanner.requestBanner(platform, adFormat, adUnitId, adListener);
                break;
            case SPLASH:
                baiduSplash.requestSplash(platform, adFormat, adUnitId, adListener);
                break;
            case NATIVE:
                // The native path loads ahead of display: its results fill the queue that
                // showNative later takes from.
                baiduNative.requestNative(adUnitId, adListener);
                break;
        }
    }
}
