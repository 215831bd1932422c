/*
 * Keeps a queue of preloaded feed ads for each code id and shows them in containers. preloadFeed
 * requests up to loadLimit ads and appends them to that code id's queue. showNativeAd first reuses
 * a view cached for the caller's key and rebinds it. Otherwise it takes the next queued ad, builds
 * its view with NativeAdViewFactory and caches the view under the key. showNativeAd returns false
 * when nothing is cached or queued, so a preload must finish (onConfigured) before a first show
 * can succeed.
 */
package com.tormelin.advertise.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkConfig;
import com.tormelin.commonutils.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToutiaoNativeFeed {
    private static final String LOG_TAG = "ToutiaoNativeImpl";

    /**
     * Maps a code id to the ads not yet shown. bindFeedAd removes from the front, so each queued
     * ad is shown once.
     */
    private Map<String, List<TTFeedAd>> feedAdCache;
    /**
     * Keys are the boxed hashCode of the caller's key. Values are weak, so a collected view makes
     * showNativeAd fall back to the queue.
     */
    private Map<Object, WeakReference<View>> viewCache;
    /**
     * Created once from the application context and shared by every preload.
     */
    private TTAdNative adLoader;

    NativeAdViewFactory viewFactory;
    /**
     * The number of ads requested by each preload.
     */
    private final int loadLimit = 5;

    public ToutiaoNativeFeed(Context context) {
        feedAdCache = new HashMap<String, List<TTFeedAd>>();
        viewCache = new HashMap<Object, WeakReference<View>>();

        TTAdManager adManager = ToutiaoSdkConfig.getAdManager(context.getApplicationContext());

        this.adLoader = adManager.createAdNative(context.getApplicationContext());
        this.viewFactory = new NativeAdViewFactory(context);
    }

    /**
     * A null container or an empty list returns without touching the container. Otherwise the
     * container is cleared and exactly one ad is consumed.
     */
    private void bindFeedAd(List<TTFeedAd> ads, ViewGroup container, Object context, TTNativeAd.AdInteractionListener advertiseListener) {
        if (container == null) {
            return;
        }

        if (ads.size() > 0) {
            container.removeAllViews();
            TTFeedAd nativeAd = ads.remove(0);

            // The activity for app downloads is set only when the container resolves to an
            // Activity.
            Activity activity = ActivityUtil.getActivity(container);

            if (activity != null) {
                nativeAd.setActivityForDownloadApp(activity);
            }

            View cache = this.viewFactory.getAdView(nativeAd, null, null, advertiseListener);
            ViewGroup.LayoutParams fixSize = null;
            // For express ads, a height-to-width ratio stored as a String on the container under
            // tag_native_ad caps the height. For example, a 1080 px screen width and "0.5625" give
            // a height of at most 607 px, and the measured height is used. Any parse or measure
            // failure is swallowed, and the view is added with default params.
            if (cache.getTag() instanceof NativeAdViewFactory.ExpressAdTag) {
                Object adSize = container.getTag(R.id.tag_native_ad);
                if (adSize instanceof String) {
                    try {
                        float adRatio = Float.valueOf(adSize.toString());

                        int maxWidth = container.getContext().getResources().getDisplayMetrics().widthPixels;

                        cache.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec((int) (maxWidth * adRatio), View.MeasureSpec.AT_MOST));

                        fixSize = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cache.getMeasuredHeight());
                    }catch (Throwable t)
                    {}
                }
            }

            if (fixSize == null) {
                container.addView(cache);
            } else {
                container.addView(cache, fixSize);
            }

            if (context != null) {
                this.viewCache.put(context.hashCode(), new WeakReference<View>(cache));
            }
        }
    }

    /**
     * A new interaction listener is built on every call, so events from a reused view go to this
     * call's requestListener.
     */
    public boolean showNativeAd(ViewGroup viewGroup, String codeId, Object context, AdvertiseListener requestListener) {
        TTNativeAd.AdInteractionListener advertiseListener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (requestListener instanceof AdvertiseExtendedListener)
                {
                    ((AdvertiseExtendedListener) requestListener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.NATIVE,
                            ToutiaoSdkConfig.appId, codeId);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (requestListener instanceof AdvertiseExtendedListener)
                {
                    ((AdvertiseExtendedListener) requestListener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.NATIVE,
                            ToutiaoSdkConfig.appId, codeId);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (requestListener instanceof AdvertiseExtendedListener)
                {
                    ((AdvertiseExtendedListener) requestListener).onAdvertiseDisplayed(AdPlatform.TOUTIAO, AdFormat.NATIVE,
                            ToutiaoSdkConfig.appId, codeId);
                }
            }
        };

        View cache = null;
        if (context != null && this.viewCache.get(context.hashCode()) != null) {
            cache = this.viewCache.get(context.hashCode()).get();
        }
        if (cache != null) {
            // Assumes the cached view's tag is a NativeAdViewFactory.NativeAdTag set by the
            // factory.
            NativeAdViewFactory.NativeAdTag cacheAd = (NativeAdViewFactory.NativeAdTag) cache.getTag();

            // 用新的监听重新绑定缓存的广告视图
            this.viewFactory.getAdView(cacheAd.ad, cache, null, advertiseListener);

            ViewParent cacheParent = cache.getParent();
            // With a null viewGroup, a cached view still returns true without being placed.
            if (viewGroup != null && cacheParent != viewGroup) {
                if (cacheParent != null && cacheParent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) cacheParent;
                    vg.removeView(cache);
                }

                viewGroup.removeAllViews();
                viewGroup.addView(cache);
            }

            return true;
        }

        // With a null viewGroup, a non-empty queue still returns true and no ad is consumed.
        List<TTFeedAd> ads = this.feedAdCache.get(codeId);
        if (ads != null && ads.size() > 0) {
            if (viewGroup != null) {
                bindFeedAd(ads, viewGroup, context, advertiseListener);
            }

            return true;
        }

        return false;
    }

    /**
     * requestListener is invoked without a null check in both callbacks, so callers pass a
     * non-null one. An exception thrown while starting the load is caught and printed.
     */
    public void preloadFeed(String codeId, AdvertiseListener requestListener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 200)
                .setAdCount(loadLimit)
                .build();

        try {
            this.adLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int errorCode, String message) {
                    StringBuilder s = new StringBuilder();
                    s.append("code:").append(errorCode).append(",message:").append(message);
                    AdvertiseError newError = new AdvertiseError(AdPlatform.TOUTIAO
                            , AdFormat.NATIVE
                            , ToutiaoSdkConfig.appId
                            , codeId
                            , errorCode
                            , message
                    );

                    requestListener.onError(newError);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // Results are appended, so repeated preloads for one code id accumulate ads
                    // until they are shown.
                    List<TTFeedAd> cache = feedAdCache.get(codeId);
                    if (cache == null) {
                        cache = new ArrayList<TTFeedAd>();
                        feedAdCache.put(codeId, cache);
                    }

                    cache.addAll(ads);
                    requestListener.onConfigured(
                            AdPlatform.TOUTIAO
                            , AdFormat.NATIVE
                            , ToutiaoSdkConfig.appId
                            , codeId
                    );
                }
            });
        } catch (Throwable t){
            t.printStackTrace();
        }
    }
}
