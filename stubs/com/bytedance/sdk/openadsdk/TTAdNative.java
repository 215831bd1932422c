// Stand-in for the Pangle (bytedance openadsdk) SDK (not served by any registry): the called members only.
// It loads no ad: every request reports no fill to its listener.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Each load ignores its slot and goes through noFill, which posts onError on the main thread;
 * Pangle's loaders instead request ads and can call the load callbacks.
 */
public class TTAdNative {
    private static final int NO_FILL = 20001;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private interface ErrorListener {
        void onError(int code, String message);
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private void noFill(final ErrorListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        noFill(listener);
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        noFill(listener);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        noFill(listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        noFill(listener);
    }
}
