package com.tormelin.advertise;

import android.view.View;

public class ViewAdvertise extends AdvertiseBase {

    /**
     * This base version always returns null.
     */
    View getView() {
        return null;
    }
}
