/*
 * Builds Baidu banner views and keeps weak references to them in two static registries. The tag
 * registry lets a later showBanner with an equal-hash tag re-parent the existing view instead of
 * building a new one. The activity registry lets destroyActivityViews tear down every banner an
 * activity created. Weak references let collected views drop out without explicit cleanup, and
 * because both registries are static, all BaiduBanner instances share them.
 */
package com.tormelin.advertise.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.tormelin.AppMetaDataUtil;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.commonutils.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BaiduBanner {
    private String appId = "";
    private static final String TAG = "BaiduBannerImpl";
    /**
     * Keyed by activity.hashCode(); filled in showBanner and cleared one key at a time by
     * destroyActivityViews.
     */
    private static SparseArray<Set<WeakReference<AdView>>> bannerViewsByActivity = new SparseArray<>();
    /**
     * Keyed by tag.hashCode(), so two tags with the same hash share one slot and the later put
     * wins. Entries are removed when their view is destroyed; once the view is collected, a new
     * one is built.
     */
    private static SparseArray<WeakReference<AdView>> bannerViewsByKey = new SparseArray<>();
    public BaiduBanner(Context context) {
        // The app id only goes back out in listener callbacks and errors; it is not passed to
        // AdView.
        appId = AppMetaDataUtil.getMetaDataTrimmed(context, "BaiduMobAd_APP_ID");
    }

    /**
     * Always returns true: either a tagged banner is moved into the container, or a new one is
     * built and added. A null tag skips both the lookup and the registration, so every such call
     * builds a fresh view.
     */
    public <T extends AdvertiseListener> boolean showBanner(final ViewGroup containerForSplash, final AdPlatform platform, final AdFormat adFormat, final String adUnitId, Object tag, final T adListener) {
        boolean handled = false;
        AdView adView = (tag == null || bannerViewsByKey.get(tag.hashCode()) == null) ? null : bannerViewsByKey.get(tag.hashCode()).get();
        if (adView != null) {
            ViewParent parent = adView.getParent();
            // A view already in this container is left alone. Otherwise it must leave its old
            // parent first, because Android throws IllegalStateException when adding a view that
            // still has a parent.
            if (parent != containerForSplash) {
                // remove from old parent
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }
                // Clears anything else the container holds, so the banner becomes its only child.
                containerForSplash.removeAllViews();
                containerForSplash.addView(adView);
            }
            handled = true;
        }

        if (handled) {
            return true;
        }

        adView = new AdView(containerForSplash.getContext(), adUnitId);
        // 设置监听器
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdReady(AdView adView) {
                adListener.onConfigured(platform, adFormat, appId, adUnitId);
            }

            @Override
            public void onAdFailed(String reason) {
                // The error code is always 0, so only the reason text tells failures apart.
                AdvertiseError advertiseError = new AdvertiseError(platform, adFormat, appId, adUnitId, 0, reason);
                adListener.onError(advertiseError);
            }

            @Override
            public void c(JSONObject jsonObject) {
                // This body forwards the callback as a display event, and only to listeners that
                // implement AdvertiseExtendedListener; plain listeners get just ready and error
                // events.
                if (adListener instanceof AdvertiseExtendedListener) {
                    ((AdvertiseExtendedListener) adListener).onAdvertiseDisplayed(platform, adFormat, appId, adUnitId);
                }
            }

            @Override
            public void e(JSONObject jsonObject) {
                // This body forwards the callback as a click event, again only to extended
                // listeners.
                if (adListener instanceof AdvertiseExtendedListener) {
                    ((AdvertiseExtendedListener) adListener).onAdvertiseClicked(platform, adFormat, appId, adUnitId);
                }
            }

            @Override
            public void f(JSONObject jsonObject) {

            }
        });

        // These are the default sizes used when the container is not laid out yet: 280 × 1.25 =
        // 350 dp wide, and 60% of that width high. At density 2.0 the width is 350 × 2 + 0.5 =
        // 700.5, truncated to 700 px, and the height is 420 px. The + 0.5 rounds to the nearest
        // pixel before the cast.
        float dip280 = 280 * 1.25f;
        float density = adView.getResources().getDisplayMetrics().density;
        int widthPx = (int) (dip280 * density + 0.5f);
        int heightPx = (int) (widthPx * 0.60f);
        // If no activity is found, the banner is never registered for per-activity teardown.
        final Activity activity = ActivityUtil.getActivity(containerForSplash);

        // Once the container has a measured and laid-out width, its own size replaces the default
        // so the banner fills it.
        if (containerForSplash.getWidth() != 0 && containerForSplash.getMeasuredWidth() != 0) {
            widthPx = containerForSplash.getWidth();
            heightPx = containerForSplash.getHeight();
        }
        // 添加到父视图
        containerForSplash.addView(adView, new ViewGroup.LayoutParams(widthPx,
                heightPx));

        if (tag != null)
            bannerViewsByKey.put(tag.hashCode(), new WeakReference<>(adView));

        if (activity != null) {
            int activityHash = activity.hashCode();
            Set<WeakReference<AdView>> set = bannerViewsByActivity.get(activityHash);
            if (set == null) {
                set = new HashSet<>();
                bannerViewsByActivity.put(activityHash,set);
            }
            // Each WeakReference is a new object, so the set gains one entry per banner built.
            set.add(new WeakReference<>(adView));
        }

        return true;
    }

    public void requestBanner(AdPlatform platform, AdFormat adFormat, String adUnitId, AdvertiseListener adListener) {

    }

    /**
     * Detaches and releases each still-live banner of this activity. Failures are caught per view,
     * so one bad view does not stop the rest. The activity's set is then dropped even if it was
     * empty. Tag entries for those banners are removed from bannerViewsByKey.
     */
    public void destroyActivityViews (Activity activity) {
        int activityHash = activity.hashCode();
        Set<WeakReference<AdView>> set = bannerViewsByActivity.get(activityHash);
        if ( set != null && set.size() > 0) {
            for (WeakReference<AdView> item:set) {
                // References whose view has already been collected are skipped.
                if ( item == null || item.get() == null)
                    continue;

                try {
                    AdView adView = item.get();
                    // The loop walks backward so that removeAt does not shift entries it has not
                    // visited yet. Entries whose reference is null are dropped as well.
                    for (int i = bannerViewsByKey.size() - 1; i >= 0; i--) {
                        WeakReference<AdView> ref = bannerViewsByKey.valueAt(i);
                        if (ref == null || ref.get() == adView) {
                            bannerViewsByKey.removeAt(i);
                        }
                    }
                    ViewParent parent = adView.getParent();
                    if( parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(adView);
                    }

                    adView.e();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        bannerViewsByActivity.remove(activityHash);
    }
}
