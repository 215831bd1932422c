package com.tormelin;

import android.content.Context;

import com.tormelin.advertise.AdvertiseFactory;

/**
 * Setup kept off the launch path: the ad SDKs are loaded a few seconds later, once per process.
 */
public class DeferredInit {
    private static final long DELAY_MS = 3000;
    private static boolean scheduled;

    public static void init(Context context) {
        if (scheduled || ApplicationInit.mainHandler == null) {
            return;
        }
        scheduled = true;
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvertiseFactory.getInstance();
            }
        }, DELAY_MS);
    }
}
