/*
 * Activity-bound ad whose show method takes an activity and a full listener.
 */
package com.tormelin.advertise;

import android.app.Activity;

public class ActivityAdvertise extends AdvertiseBase {
    public void show(final Activity activity, AdvertiseFullListener callback) {

    }

}
