package com.tormelin.common.guide;

import android.app.Activity;

import com.tormelin.ApplicationInit;

/**
 * Guides of the home screen (side menu, shelf), shown once after a delay; the listener hears
 * when one is closed.
 */
public class GuideManager {

    public enum GuideType {
        menu, shelf
    }

    public interface GuideListener {
        void onGuideClosed(GuideType type);
    }

    public static void show(final Activity activity, final GuideType type, final GuideListener listener, long delayMs) {
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideHelper.showOverlay(activity, null, type, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGuideClosed(type);
                        }
                    }
                });
            }
        }, delayMs);
    }

    /** The user found the feature alone, so its guide is not needed any more. */
    public static void markShown(Activity activity, GuideType type) {
        GuideHelper.setShown(type);
    }
}
