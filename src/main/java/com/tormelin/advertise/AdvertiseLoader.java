/*
 * Requests an ad for a container from a priority-ordered list of units and falls back to the next
 * unit whenever one fails. One loader is kept per activity in loaders, keyed by the activity's
 * hashCode and dropped by onActivityDestroyed. requestAdvertise leads to requestFromList, which
 * copies the list; tryRequestList then takes its head, wraps the listener and calls requestSingle,
 * removing the head and recursing on rejection. When configAdvertise cannot set the ad up yet,
 * requestSingle parks a PendingAdvertise, and loadPending's callbacks later settle every entry
 * with the same key through configurePending or failPending. Errors a unit reports later go
 * through postOnMainThread to handleLoadError, which drops that unit and retries the rest.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tormelin.analytics.Analytics;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.frame.FrameUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseLoader {
    /**
     * Entries are added only in requestAdvertise and removed only in onActivityDestroyed.
     */
    static SparseArray<AdvertiseLoader> loaders = new SparseArray<>();

    /**
     * Requests that configAdvertise could not set up and that wait for the platform's requestAd
     * callback. Several entries may share one platform, format and unit key.
     */
    private List<PendingAdvertise> pendingList = new ArrayList<>();
    /**
     * Temporary list for bulk removal; it is cleared before and after each use, so it holds
     * nothing between calls.
     */
    private List<PendingAdvertise> scratchList = new ArrayList<>();

    /**
     * Holds what configurePending needs to retry configAdvertise for one container once the
     * platform reports the unit configured.
     */
    private static class PendingAdvertise {

        /**
         * 容器
         */
        ViewGroup container;

        /**
         * 渠道
         */
        private AdPlatform adSdkType;

        /**
         * 该广告的数据
         */
        Object tag;

        /**
         * 广告id
         */
        public String adUnitId;

        /**
         * 广告回调
         */
        AdvertiseListener callback;

        /**
         * 广告类型
         */
        AdFormat adType;

        public PendingAdvertise(ViewGroup container, AdPlatform adSdkType, AdFormat adType, String adUnitId, Object tag, AdvertiseListener callback) {
            this.container = container;
            this.adSdkType = adSdkType;
            this.tag = tag;
            this.adUnitId = adUnitId;
            this.callback = callback;
            this.adType = adType;
        }
    }


    /**
     * True only when the container resolves to an activity that is not finishing and, from API 17
     * on, not destroyed; isDestroyed does not exist below JELLY_BEAN_MR1, so that check is skipped
     * there.
     */
    private static boolean isActivityAlive(ViewGroup container) {
        if (container != null) {
            final Activity activity = ActivityUtil.getActivity(container);
            if (activity != null && !activity.isFinishing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
                    return true;
            }
        }

        return false;
    }

    /**
     * Once this runs, findPending finds nothing, so later configure or fail callbacks for this
     * loader reach no container.
     */
    private void clearPending() {
        if (scratchList != null)
            scratchList.clear();
        if (pendingList != null)
            pendingList.clear();
    }

    /**
     * 包装一层回调
     */
    @NonNull
    private AdvertiseListener wrapCallback(final ViewGroup container, final List<AdvertiseUnit> advertiseUnits, final Object tag, final int viewWidth, final AdvertiseListener listener, final AdvertiseUnit advertiseUnit) {
        AdvertiseListener newListener;
        if (listener instanceof AdvertiseSplashListener) {
            final AdvertiseSplashListener splashListener = (AdvertiseSplashListener) listener;
            newListener = new AdvertiseSplashListener() {
                @Override
                public void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    splashListener.onAdvertiseDisplayed(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onADDismissed() {
                    splashListener.onADDismissed();
                }

                @Override
                public void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    splashListener.onAdvertiseClicked(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    splashListener.onADTick(millisUntilFinished);
                }

                @Override
                public void onError(AdvertiseError error) {
                    postOnMainThread(error, container, advertiseUnits, tag, viewWidth, listener, advertiseUnit);
                }

                @Override
                public void onAdvertiseReady(AdvertiseBase advertiseBase) {
                    // The wrapper itself, not the caller's listener, is what bindAdvertise
                    // receives.
                    AdvertiseNotifier.bindAdvertise(this, advertiseBase);
                }


                @Override
                public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    splashListener.onConfigured(adSdkType, adType, adAppId, adUnitId);
                }
            };
        } else if (listener instanceof AdvertiseFullListener) {
            final AdvertiseFullListener fullListener = (AdvertiseFullListener) listener;
            newListener = new AdvertiseFullListener() {
                @Override
                public void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (fullListener != null)
                        fullListener.onAdvertiseDisplayed(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onAdvertiseSkipped(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (fullListener != null)
                        fullListener.onAdvertiseSkipped(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onAdvertiseRewarded(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (fullListener != null)
                        fullListener.onAdvertiseRewarded(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (fullListener != null)
                        fullListener.onAdvertiseClicked(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onError(AdvertiseError error) {
                    postOnMainThread(error, container, advertiseUnits, tag, viewWidth, listener, advertiseUnit);
                }

                @Override
                public void onAdvertiseReady(AdvertiseBase advertiseBase) {
                    AdvertiseNotifier.bindAdvertise(this, advertiseBase);
                }

                @Override
                public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (listener != null)
                        listener.onConfigured(adSdkType, adType, adAppId, adUnitId);
                }
            };
        } else {
            newListener = new AdvertiseExtendedListener() {
                @Override
                public void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    // A plain AdvertiseListener has no display or click methods, so these events
                    // are dropped for it.
                    if (listener instanceof AdvertiseExtendedListener)
                        ((AdvertiseExtendedListener) listener).onAdvertiseDisplayed(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (listener instanceof AdvertiseExtendedListener)
                        ((AdvertiseExtendedListener) listener).onAdvertiseClicked(adSdkType, adType, adAppId, adUnitId);
                }

                @Override
                public void onError(AdvertiseError error) {
                    postOnMainThread(error, container, advertiseUnits, tag, viewWidth, listener, advertiseUnit);
                }

                @Override
                public void onAdvertiseReady(AdvertiseBase advertiseBase) {
                    AdvertiseNotifier.bindAdvertise(this, advertiseBase);
                }

                @Override
                public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                    if (listener != null)
                        listener.onConfigured(adSdkType, adType, adAppId, adUnitId);
                }
            };
        }

        return newListener;
    }

    /**
     * Removes the activity's loader and clears its pending requests; without this call the loader
     * and the containers it references stay in loaders.
     */
    public static void onActivityDestroyed(Activity activity) {
        int key = activity.hashCode();
        AdvertiseLoader loader = loaders.get(key);
        loaders.remove(key);
        if (loader != null)
            loader.clearPending();
    }


    /**
     * Runs the fallback on the UI thread, directly when already on the main looper and otherwise
     * posted to the container's queue. With a null container nothing runs and no listener is
     * called.
     */
    private void postOnMainThread(final AdvertiseError error, final ViewGroup container, final List<AdvertiseUnit> advertiseUnits, final Object tag, final int viewWidth, final AdvertiseListener listener, final AdvertiseUnit advertiseUnit) {
        if (container == null) {
            return;
        }

        Runnable loadDataTask = new Runnable() {
            @Override
            public void run() {
                handleLoadError(error, container, advertiseUnits, tag, viewWidth, listener, advertiseUnit);
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadDataTask.run();
        } else {
            container.post(loadDataTask);
        }
    }

    private void handleLoadError(final AdvertiseError error, final ViewGroup container, final List<AdvertiseUnit> advertiseUnits, final Object tag, final int viewWidth, final AdvertiseListener listener, final AdvertiseUnit advertiseUnit) {
        // Any exception while building the report, such as name() on a null adType or adSdkType,
        // is only logged, so fallback still proceeds.
        try {
            Analytics.reportAdError(error.errorCode, error.errorMessage, error.adUnitId, error.adType.name(), error.adSdkType.name());
        } catch (Throwable e) {
            LogUtil.d(e);
        }

        // Every wrapper in one chain captured this same list object, so the removal shortens it
        // for all of them. For example, with [A, B, C], an error from A leaves [B, C], and B is
        // tried next.
        advertiseUnits.remove(advertiseUnit);
        // With no units left, or with the activity gone, the original error reaches the caller. If
        // the retry finds no usable unit, a synthetic 9999 error is sent instead.
        if (advertiseUnits.size() > 0 && isActivityAlive(container)) {
            if (!tryRequestList(container, advertiseUnits, tag, viewWidth, listener)) {
                if (listener != null) {
                    listener.onError(new AdvertiseError(AdPlatform.NONE, AdFormat.NONE, "unknow", "unknow", 9999, "下发广告不支持"));
                }
            }
        } else {
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * Matches the enums by identity and the unit id with equals, so adUnitId must be non-null.
     */
    private boolean hasPending(AdPlatform adSdkType, AdFormat adType, String adUnitId) {
        for (PendingAdvertise item : pendingList) {
            if (item.adSdkType == adSdkType && item.adType == adType && adUnitId.equals(item.adUnitId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so callers can remove its items from pendingList while iterating it.
     */
    private List<PendingAdvertise> findPending(AdPlatform adSdkType, AdFormat adType, String adUnitId) {
        List<PendingAdvertise> subList = new ArrayList<>();
        for (PendingAdvertise item : pendingList) {
            if (item.adSdkType == adSdkType && item.adType == adType && adUnitId.equals(item.adUnitId)) {
                subList.add(item);
            }
        }
        return subList;
    }

    /**
     * Stops at the first unit with both a platform and a format that the factory supports; an
     * empty list returns false.
     */
    public static boolean isAnySupported(List<AdvertiseUnit> advertiseList) {
        AdPlatform adSdkType;
        AdFormat adType;
        boolean supported = false;
        for (AdvertiseUnit advertise : advertiseList) {
            adSdkType = advertise.adSdkType;
            adType = advertise.adType;
            if (adSdkType != null && adType != null && AdvertiseFactory.getInstance().isSupport(adSdkType, adType)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Runs when a platform reports a unit configured. It retries configAdvertise for every
     * container waiting on that key, sends onConfigured with the platform's adAppId to each
     * success, and re-queues the rest. For example, with three waiting containers where only the
     * first configures, the other two are loaded again through the first of them and put back.
     */
    private void configurePending(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
        AdvertiseApi api = AdvertiseFactory.getInstance();
        List<PendingAdvertise> subList = findPending(adSdkType, adType, adUnitId);
        if (subList.size() <= 0)
            return;

        pendingList.removeAll(subList);
        scratchList.clear();
        for (PendingAdvertise item : subList) {
            if (api.configAdvertise(item.container, item.adSdkType, item.adType, item.adUnitId, item.tag, item.callback)) {
                scratchList.add(item);
                if (item.callback != null) {
                    item.callback.onConfigured(item.adSdkType, item.adType, adAppId, adUnitId);
                }
            }
        }
        // What remains in subList after this are only the containers whose configAdvertise failed
        // again.
        subList.removeAll(scratchList);
        scratchList.clear();

        if (subList.size() > 0) {
            // 重新加载广告
            loadPending(api, subList.get(0));
            // The entries go back into pendingList only after loadPending returns, so a callback
            // delivered synchronously inside requestAd would not match them.
            pendingList.addAll(subList);
        }
    }

    /**
     * Every waiting entry for the key is removed before the callbacks run, so each container gets
     * the error once. Each callback is a wrapCallback wrapper, so the error feeds that container's
     * own fallback chain.
     */
    private void failPending(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId, AdvertiseError e) {
        List<PendingAdvertise> subList = findPending(adSdkType, adType, adUnitId);
        pendingList.removeAll(subList);

        for (PendingAdvertise item : subList) {
            item.callback.onError(e);
        }
    }

    /**
     * Only the first child is checked for Disposable, but all children are removed; a null or
     * empty container is left unchanged.
     */
    public static void disposeAdView(FrameLayout adViewContainner) {
        if (adViewContainner != null && adViewContainner.getChildCount() > 0) {
            View adView = adViewContainner.getChildAt(0);
            if (adView instanceof Disposable)
                ((Disposable) adView).dispose();

            adViewContainner.removeAllViews();
        }
    }

    /**
     * Entry point. Returns without calling listener when the device check fails, the list is null
     * or empty, the container has no activity, or isClickAllowed refuses the container with 500.
     */
    public static void requestAdvertise(ViewGroup container, List<AdvertiseUnit> advertiseUnits, Object tag, int viewWidth, AdvertiseListener listener) {
        if (!FrameUtils.isAnimationSafeDevice())
            return;

        if (advertiseUnits == null)
            return;

        if (advertiseUnits.size() == 0)
            return;

        Activity activity = ActivityUtil.getActivity(container);
        if (activity == null)
            return;

        // The loader is registered before the click check below, so a refused call still creates
        // it.
        int key = activity.hashCode();
        AdvertiseLoader loader = loaders.get(key);
        if (loader == null) {
            loader = new AdvertiseLoader();
            loaders.put(key, loader);
        }

        if (!FrameUtils.isClickAllowed(container.hashCode(), 500))
            return;

        loader.requestFromList(container, advertiseUnits, tag, viewWidth, listener);
    }

    /**
     * Returns false only when the unit cannot be attempted at all, that is, a missing platform or
     * format or a pair the factory does not support. It returns true even when the ad is only
     * parked as pending.
     */
    private boolean requestSingle(final ViewGroup container, final AdvertiseUnit advertiseUnit, Object tag, int viewWidth, final AdvertiseListener listener) {

        if (RemoteConfig.getInstance().isWriteLog())
            LogUtil.d("start requestAdvertise.................advertise:" + advertiseUnit);
        AdPlatform adSdkType = advertiseUnit.adSdkType;
        AdFormat adFormat = advertiseUnit.adType;
        if (adSdkType == null) {
            LogUtil.d("adsdktype para error:" + adSdkType);
            return false;
        }

        if (adFormat == null) {
            LogUtil.d("adType para error:" + advertiseUnit.adType);
            return false;
        }

        // Sizing happens only when a tag is given. For Tencent native units, ratio is height over
        // width and must lie in (0.1, 2.0]. For example, viewWidth 600 with ratio 0.5 gives 600 by
        // 300, while ratio 0, as set by the single-DTO converters, leaves the params untouched.
        if (adFormat != AdFormat.SPLASH && tag != null) {// 非开屏类型需要设置容器宽高，其中信息流广告需要设置高
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp != null) {
                if (adSdkType == AdPlatform.TENCENT && adFormat == AdFormat.NATIVE) {
                    float ratio = advertiseUnit.ratio; // 比例不能大于2
                    if (ratio > 0.1 && ratio <= 2.0f) { // 高/宽
                        lp.width = viewWidth;
                        lp.height = (int) (viewWidth * ratio);
                    }
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        AdvertiseApi api = AdvertiseFactory.getInstance();

        // Checked before this container's own entries are dropped, so a key already loading for
        // the same container is not requested a second time.
        boolean alreadyPending = hasPending(adSdkType, adFormat, advertiseUnit.gdsId);

        // A container keeps at most one pending request. Any earlier one for it is discarded here,
        // even for another unit, and this happens before the support check.
        scratchList.clear();
        for (PendingAdvertise item : pendingList) {
            if (item.container == container) {
                scratchList.add(item);
            }
        }
        pendingList.removeAll(scratchList);
        scratchList.clear();

        boolean supported = api.isSupport(adSdkType, adFormat);
        if (!supported)
            return false;

        // false from configAdvertise means the ad cannot be set up yet. The request is parked, and
        // a platform load starts unless one for this key is already waiting.
        if (!api.configAdvertise(container, adSdkType, adFormat, advertiseUnit.gdsId, tag, listener)) {
            PendingAdvertise pendingAdvertise = new PendingAdvertise(container, adSdkType, adFormat, advertiseUnit.gdsId, tag, listener);
            if (!alreadyPending)
                loadPending(api, pendingAdvertise);
            pendingList.add(pendingAdvertise);
        }
        return true;
    }

    /**
     * @param advertiseUnits 按优先级顺序
     */
    private void requestFromList(final ViewGroup container, final List<AdvertiseUnit> advertiseUnits, final Object tag, final int viewWidth, final AdvertiseListener listener) {
        if (advertiseUnits == null)
            return;

        if (advertiseUnits.size() == 0)
            return;

        // Works on a copy because the fallback chain removes units from it; the caller's list is
        // not changed.
        List<AdvertiseUnit> cpy = new ArrayList<>();
        cpy.addAll(advertiseUnits);
        if (!tryRequestList(container, cpy, tag, viewWidth, listener)) {
            if (listener != null) {
                // Sent only when no unit in the list could be attempted at all; later failures
                // arrive through handleLoadError.
                listener.onError(new AdvertiseError(AdPlatform.NONE, AdFormat.NONE, "", "", 9999, "no ad."));
            }
        }

    }

    /**
     * The list must be non-empty, which both callers check first. Units are tried head-first: each
     * one requestSingle rejects or that throws is removed, and the call recurses on the rest,
     * returning true at the first accepted unit. For example, with [A, B] where A is unsupported,
     * A is removed and B is tried; if B is accepted, the list is [B], and B's wrapper removes it
     * on a later error.
     */
    private boolean tryRequestList(final ViewGroup container, final List<AdvertiseUnit> advertiseUnits, final Object tag, final int viewWidth, final AdvertiseListener listener) {
        boolean success = false;
        // 取一个最优的来加载
        AdvertiseUnit advertiseUnit = advertiseUnits.get(0);
        // Each wrapper gets the caller's original listener and this same list, so any unit's later
        // error resumes the chain from what is left.
        AdvertiseListener newListener = wrapCallback(container, advertiseUnits, tag, viewWidth, listener, advertiseUnit);
        try {
            success = requestSingle(container, advertiseUnit, tag, viewWidth, newListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!success) {
            // 加载失败则尝试下一个
            advertiseUnits.remove(advertiseUnit);
            if (advertiseUnits.size() > 0)
                return tryRequestList(container, advertiseUnits, tag, viewWidth, listener);
        }
        return success;
    }


    /**
     * Starts one platform load for a key. Success calls configurePending and failure calls
     * failPending, each using the key captured from advertise and, from the callback, only the
     * adAppId.
     */
    private void loadPending(AdvertiseApi api, PendingAdvertise advertise) {

        AdvertiseListener callback = new AdvertiseListener() {
            @Override
            public void onError(AdvertiseError error) {
                failPending(advertise.adSdkType, advertise.adType, error.adAppId, advertise.adUnitId, error);
            }

            @Override
            public void onAdvertiseReady(AdvertiseBase advertiseBase) {
                AdvertiseNotifier.bindAdvertise(this, advertiseBase);
            }

            @Override
            public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
                configurePending(advertise.adSdkType, advertise.adType, adAppId, advertise.adUnitId);
            }
        };
        api.requestAd(advertise.adSdkType, advertise.adType, advertise.adUnitId, callback);
    }

    /**
     * One candidate unit. Platform and format are null when the server code is unknown, and
     * requestSingle then rejects the unit. ratio is used as height over width only for Tencent
     * native sizing.
     */
    public static class AdvertiseUnit {
        /**
         * 广告id
         */
        public String gdsId;

        /**
         * 平台
         */
        public AdPlatform adSdkType;

        /**
         * 广告类型
         */
        public AdFormat adType;

        /**
         * 长:宽
         */
        public float ratio;

        @Override
        public String toString() {
            return "Advertise{" +
                    "gdsId='" + gdsId + '\'' +
                    ", adSdkType=" + adSdkType +
                    ", adType=" + adType +
                    ", ratio=" + ratio +
                    '}';
        }
    }
}
