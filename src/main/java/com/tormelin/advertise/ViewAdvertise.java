package com.tormelin.advertise;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class ViewAdvertise extends AdvertiseBase {

    /**
     * This base version always returns null.
     */
    View getView() {
        return null;
    }

    /**
     * Puts the ad's view into container instead of what it holds; without a view nothing changes.
     * options carry display hints for the ad SDK.
     */
    public void show(ViewGroup container, Bundle options) {
        View view = getView();
        if (view != null) {
            container.removeAllViews();
            container.addView(view);
        }
    }
}
