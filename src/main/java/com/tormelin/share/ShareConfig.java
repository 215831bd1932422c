package com.tormelin.share;

import com.tormelin.ApplicationInit;

public class ShareConfig {

    /** Sharing goes through the system share sheet, so it is there when some app can receive text. */
    public static boolean isEnabled() {
        return ApplicationInit.appContext != null && ShareDownUpActivity.canShare(ApplicationInit.appContext);
    }
}
