// Stand-in for the iFlytek voiceads SDK (not served by any registry): the called members only.
// It loads no ad: every request reports no fill to the listener.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.listener.IFLYNativeListener;

public class IFLYNativeAd {
    private static final int NO_FILL = 70200;
    private final IFLYNativeListener listener;

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(new AdError(NO_FILL, "no fill"));
            }
        });
    }
}
