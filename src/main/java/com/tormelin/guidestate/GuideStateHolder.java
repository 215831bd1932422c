package com.tormelin.guidestate;

import android.os.SystemClock;

/** Remembers when the guide screen was last created in this process. */
public class GuideStateHolder {

    private static volatile long guideCreatedAt;

    public static void onGuideCreated() {
        guideCreatedAt = SystemClock.elapsedRealtime();
    }
}
