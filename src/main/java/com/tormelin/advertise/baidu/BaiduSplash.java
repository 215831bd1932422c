/*
 * Shows a Baidu splash ad in a container and turns its callbacks into AdvertiseSplashListener
 * events. Once the ad presents, a countdown posted on the container's handler ticks once a second
 * and ends in onADDismissed. A dismissal from the SDK sets a shared flag that stops the next
 * pending countdown step. Failures are wrapped in AdvertiseError with code 0 and the SDK's reason
 * text.
 */
package com.tormelin.advertise.baidu;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.tormelin.AppMetaDataUtil;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseSplashListener;

public class BaiduSplash {
    private final String appId;
    private static final String TAG = "BaiduSplashImpl";
    /**
     * The countdown length started on present; 5000 gives five ticks.
     */
    private static final int timeoutMillis = 5000;

    public BaiduSplash(Context context) {
        appId = AppMetaDataUtil.getMetaDataTrimmed(context, "BaiduMobAd_APP_ID");
    }

    /**
     * Returns true as soon as the SDK is asked to load; the result arrives only through the
     * listener.
     */
    public boolean showSplash(final ViewGroup containerForSplash, final String adUnitId, Object tag, final AdvertiseSplashListener adViewListener) {
        final Runnable timeoutRunnable = () -> adViewListener.onADDismissed();
        // Shared by the listener and the countdown chain. It is set on dismissal, so the next
        // pending step returns without ticking or dismissing.
        final AtomicBoolean countdownCancelled = new AtomicBoolean(false);

        SplashAdListener splashListener = new SplashAdListener() {
            @Override
            public void onAdFailed(String reason) {
                Log.i(TAG, "onAdFailed" + reason);
                if (timeoutRunnable != null)
                    containerForSplash.removeCallbacks(timeoutRunnable);
                AdvertiseError advertiseError = new AdvertiseError(AdPlatform.BAIDU, AdFormat.SPLASH, appId, adUnitId, 0, reason);
                adViewListener.onError(advertiseError);
            }

            @Override
            public void onAdClick() {
                adViewListener.onAdvertiseClicked(AdPlatform.BAIDU, AdFormat.SPLASH, appId, adUnitId);
            }

            @Override
            public void onAdPresent() {
                if (timeoutRunnable != null)
                    containerForSplash.removeCallbacks(timeoutRunnable);
                adViewListener.onAdvertiseDisplayed(AdPlatform.BAIDU, AdFormat.SPLASH, appId, adUnitId);
                // The countdown starts only once the ad is visible.
                startCountdown(containerForSplash, adViewListener, timeoutMillis, countdownCancelled);
            }

            //开屏关闭时调用
            @Override
            public void onAdDismissed() {
                Log.i(TAG, "onAdDismissed");
                countdownCancelled.set(true);
                if (timeoutRunnable != null)
                    containerForSplash.removeCallbacks(timeoutRunnable);
                adViewListener.onADDismissed();
            }
        };

        new SplashAd(containerForSplash.getContext(),containerForSplash,splashListener,adUnitId,true);

        return true;
    }

    public void requestSplash(AdPlatform platform, AdFormat adFormat, String adUnitId, AdvertiseListener adListener) {

    }

    /**
     * Example with 5000: ticks 4000, 3000, 2000, 1000, 0 arrive one second apart, then the next
     * call sees 0 and dismisses. Each step is posted on the container's handler. A null container
     * or a cancelled countdown stops without calling onADDismissed.
     */
    private static void startCountdown(final ViewGroup container, final AdvertiseSplashListener adViewListener, long remainingMillis, final AtomicBoolean cancelled) {
        // Checked at every step, so a cancellation takes effect within one second.
        if (container == null || cancelled.get()) {
            return;
        }

        // Values that are not multiples of 1000 overshoot. For 2500, the ticks are 1500, 500 and
        // -500; then -500 fails the test and the next call dismisses.
        if (remainingMillis > 0) {
            remainingMillis -= 1000;
            // A copy is needed because the lambda can only capture an effectively final local, and
            // remainingMillis is reassigned.
            final long countdown = remainingMillis;
            // The tick is reported after the decrement, so listeners never see the starting value.
            adViewListener.onADTick(remainingMillis);
            container.postDelayed(() -> startCountdown(container, adViewListener, countdown, cancelled), 1000);
        } else {
            adViewListener.onADDismissed();
        }
    }
}
