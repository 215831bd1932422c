package com.tormelin.home;

import android.app.Activity;

/**
 * Lets the coupon popup show once the home screen's start-up dialogs are done.
 */
public class DialogTrigger {
    /** Delay between building the coupon popup and showing it, ms. */
    public static final long DELAY_MS = 500;

    public void trigger(Activity activity) {
        CouponDialogHelper.onDialogClosed(DialogTrigger.class, activity);
    }
}
