/*
 * Loads Baidu feed ads into a static per-unit queue and renders them as inflated views.
 * requestNative appends each loaded batch under its unit id and reports onConfigured. showNative
 * first reuses a view cached under the caller's tag; otherwise it takes the oldest queued ad for
 * the unit and passes it to renderNative. renderNative fills the layout, registers the view by
 * tag, reports the display and wires clicks to both the ad and the listener.
 */
package com.tormelin.advertise.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.androidquery.AQuery;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.tormelin.AppMetaDataUtil;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduNative {
    private String appId = "";
    private final Context context;

    /**
     * Keyed by unit id. Each list works as a FIFO queue: onNativeLoad appends to it and showNative
     * consumes from index 0.
     */
    private static Map<String, List<NativeResponse>> nativeAds = new HashMap<>();

    private static SparseArray<WeakReference<View>> nativeViewsByKey = new SparseArray<>();

    private static final String TAG = "BaiduNativeImpl";

    public BaiduNative(Context context) {
        this.context = context;
        appId = AppMetaDataUtil.getMetaDataTrimmed(context, "BaiduMobAd_APP_ID");
    }

    private static int maxCachedAds = 5;

    /**
     * Returns true if a tagged view was reused or an ad was queued, and false when nothing is
     * queued for the unit, which tells the caller to request first. With a null container a queued
     * ad still counts as available but stays in the queue.
     */
    public <T extends AdvertiseListener> boolean showNative(ViewGroup nativeContainer, String unitId, Object tag, T adListener) {
        boolean handled = false;
        View nativeView = (tag == null || nativeViewsByKey.get(tag.hashCode()) == null) ? null : nativeViewsByKey.get(tag.hashCode()).get();

        if (nativeView != null) {
            ViewParent parent = nativeView.getParent();
            // With a null container the tagged view stays where it is but still counts as handled.
            if (nativeContainer != null && parent != nativeContainer) {
                // remove from old parent
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(nativeView);
                }
                nativeContainer.removeAllViews();
                nativeContainer.addView(nativeView);
            }
            handled = true;
        }

        if (handled)
            return true;

        List<NativeResponse> adList = nativeAds.get(unitId);
        if (adList != null && adList.size() > 0) {
            if (nativeContainer != null) {
                // remove(0) takes the oldest ad, so each queued ad is rendered at most once.
                renderNative(nativeContainer, unitId, adList.remove(0), tag, adListener);
            }

            return true;
        }

        return false;
    }

    public void requestNative(final String unitId, final AdvertiseListener adListener) {
        Log.i(TAG, "FeedNative.fetchAd");

        com.baidu.mobad.feeds.BaiduNative feedNative = new com.baidu.mobad.feeds.BaiduNative(context, unitId, new com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Batches from repeated requests for the same unit pile up in one list.
                List<NativeResponse> adList = nativeAds.get(unitId);
                if (adList == null) {
                    adList = new ArrayList<>();
                    nativeAds.put(unitId, adList);
                }

                adList.addAll(list);
                // onConfigured fires after the ads are queued, so a listener that calls showNative
                // from it finds them.
                adListener.onConfigured(AdPlatform.BAIDU, AdFormat.NATIVE, appId, unitId);
            }

            @Override
            public void onNativeFail(NativeErrorCode adError) {
                // The enum's ordinal and name become the error code and message.
                AdvertiseError advertiseError = new AdvertiseError(AdPlatform.BAIDU, AdFormat.NATIVE, appId, unitId, adError.ordinal(), adError.name());
                adListener.onError(advertiseError);
            }
        });

        feedNative.makeRequest(new RequestParameters.Builder().h(1).d());
    }

    /**
     * Clears the container before adding, so it shows one ad at a time.
     */
    public void renderNative(ViewGroup nativeContainer, String unitId, final NativeResponse ad, Object tag, final AdvertiseListener adListener) {
        if (nativeContainer != null) {
            nativeContainer.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the view gets the container's default layout params when
        // it is added.
        View feedView = inflater.inflate(R.layout.layout_native, null);

        AQuery aq = new AQuery(context);

        aq.t0(feedView.findViewById(R.id.iv_title)).K1(ad.getTitle());
        aq.t0(feedView.findViewById(R.id.iv_icon)).D0(ad.getIconUrl());
        aq.t0(feedView.findViewById(R.id.iv_main)).D0(ad.c());
        aq.t0(feedView.findViewById(R.id.iv_baidulogo)).D0(ad.a());
        aq.t0(feedView.findViewById(R.id.iv_adlogo)).D0(ad.i());

        // 将其添加到你要展示广告的容器View 中
        nativeContainer.addView(feedView);
        // Registered under the tag so that a later showNative with an equal-hash tag reuses this
        // view instead of taking another ad.
        if (tag != null)
            nativeViewsByKey.put(tag.hashCode(), new WeakReference<>(feedView));

        ad.k(feedView);

        // 广告曝光回调
        if (adListener instanceof AdvertiseExtendedListener) {
            ((AdvertiseExtendedListener) adListener).onAdvertiseDisplayed(AdPlatform.BAIDU, AdFormat.NATIVE, appId, unitId);
        }

        // 广告点击回调
        feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The ad receives the clicked view before the listener and the analytics helper
                // are told.
                ad.d(v);
                if (adListener instanceof AdvertiseExtendedListener) {
                    ((AdvertiseExtendedListener) adListener).onAdvertiseClicked(AdPlatform.BAIDU, AdFormat.NATIVE, appId, unitId);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void destroy(Activity activity) {

    }
}
