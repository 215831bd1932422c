package com.tormelin.mainutil.mutil;

import com.tormelin.changdulib.constant.AppConstants;

/** Start-up work of the main helpers. */
public class MainUtilInit {
    /** Creates the notification channel the app's messages use. */
    public static void init() {
        NotificationUtil.createChannel(AppConstants.getContext());
    }
}
