/*
 * Loads one express banner ad from the ad SDK into a ViewGroup supplied by the caller and reports
 * its lifecycle to an AdvertiseListener. The constructor gets the shared ad manager, which is
 * configured once per process. loadBanner sizes the request from the container's layout params and
 * requests one ad. When that ad loads, it is stored in expressAd, its interaction callbacks are
 * bound, and rendering starts. Only a successful render puts the ad view into the container, and
 * destroyAd releases whichever ad was stored last.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkConfig;

import java.util.List;

public class ToutiaoCustomBanner2 {
    private static final String TAG = "ToutiaoCustomBannerImpl";
    TTAdManager adManager;
    private RequestManager requestManager;
    /**
     * Holds the most recently loaded ad and is overwritten on each successful load, so destroyAd
     * only ever reaches this one.
     */
    TTNativeExpressAd expressAd;

    public ToutiaoCustomBanner2(Context context) {
        adManager = ToutiaoSdkConfig.getAdManager(context);
        requestManager = Glide.with(context);

        // Asks the SDK for any permissions it needs once, at construction, before any banner is
        // requested.
        adManager.requestPermissionIfNecessary(context);
    }

    /**
     * A null ad is ignored. Click and show events reach only an AdvertiseExtendedListener, while
     * render failure and success reach any non-null listener.
     */
    private void bindExpressListener(TTNativeExpressAd expressAd, final ViewGroup convenientBanner, final String adUnitId, final AdvertiseListener listener) {
        if (null == expressAd)
            return;

        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener instanceof AdvertiseExtendedListener)
                    ((AdvertiseExtendedListener) listener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.NORMAL_BANNER, ToutiaoSdkConfig.appId, adUnitId);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener instanceof AdvertiseExtendedListener)
                    ((AdvertiseExtendedListener) listener).onAdvertiseDisplayed(AdPlatform.TOUTIAO, AdFormat.NORMAL_BANNER, ToutiaoSdkConfig.appId, adUnitId);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (null != listener) {
                    AdvertiseError error = new AdvertiseError(AdPlatform.TOUTIAO, AdFormat.NORMAL_BANNER, ToutiaoSdkConfig.appId, adUnitId, code, msg);
                    listener.onError(error);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (null != listener)
                    listener.onConfigured(AdPlatform.TOUTIAO, AdFormat.NORMAL_BANNER, ToutiaoSdkConfig.appId, adUnitId);

                // Clearing first leaves the container holding only the newly rendered ad view,
                // replacing any earlier banner.
                convenientBanner.removeAllViews();
                convenientBanner.addView(view);
            }
        });
    }

    public boolean loadBanner(final ViewGroup convenientBanner, final String adUnitId, Object config, final AdvertiseListener listener) {
        // The 400x50 dp default is used when the container height is not a positive pixel size,
        // for example MATCH_PARENT or WRAP_CONTENT.
        int width = 400;
        int height = 50;
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        if (layoutParams.height > 0) {
            DisplayMetrics displayMetrics = convenientBanner.getResources().getDisplayMetrics();
            // Pixels are converted to dp, and the cast truncates before adding one. A non-positive
            // width falls back to screen width: 1080 px at density 3 gives 360+1 = 361 dp, and a
            // 150 px height gives 50+1 = 51 dp.
            width = (int) (layoutParams.width > 0 ? (layoutParams.width / displayMetrics.density) : (displayMetrics.widthPixels / displayMetrics.density)) + 1;
            height = (int) (layoutParams.height / displayMetrics.density) + 1;
        }

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = adManager.createAdNative(convenientBanner.getContext());
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 100)
                .setExpressViewAcceptedSize(width, height) //期望个性化模板广告view的size, 单位dp
                .setNativeAdType(1) // banner 类型
                .setAdCount(1)
                .build();

        //step5:请求广告，对请求回调的广告作渲染处理
        try {
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (null != listener) {
                        AdvertiseError error = new AdvertiseError(AdPlatform.TOUTIAO, AdFormat.NORMAL_BANNER, ToutiaoSdkConfig.appId, adUnitId, code, message);
                        listener.onError(error);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // An empty result returns silently, so the listener receives neither onError
                    // nor onConfigured.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    expressAd = ads.get(0);
                    // The carousel interval is given in milliseconds, here 30 seconds.
                    expressAd.setSlideIntervalTime(30 * 1000);
                    // Callbacks are bound before render() is called, so the render result is
                    // delivered to the listener.
                    bindExpressListener(expressAd, convenientBanner, adUnitId, listener);
                    expressAd.render();
                }
            });
        } catch (Throwable e) {
            // Exceptions thrown synchronously by the request are printed and swallowed and never
            // reach the listener.
            e.printStackTrace();
        }

        // Always returns true, because the outcome arrives only through the listener callbacks.
        return true;
    }

    public void destroyAd() {
        if (expressAd != null)
            expressAd.destroy();
    }
}
