/*
 * Routes dialog-close events by the class passed in. Null runs a new DialogTrigger,
 * DialogTrigger.class enables and shows the coupon dialog, and any other class does nothing.
 */
package com.tormelin.home;

import android.app.Activity;

public class CouponDialogHelper {

    public static <T> void onDialogClosed(Class<T> cls, Activity activity) {

        if (cls == null) {
            DialogTrigger trigger = new DialogTrigger();
            trigger.trigger(activity);
        }
        
        if (cls == DialogTrigger.class) {
            CouponDialog.setEnabled(true);
            CouponDialog.showDialog(activity);
        }
        
    }
}
