package com.ralmetix.business;

import android.app.Activity;

import com.ralmetix.app.OrderFixService;
import com.ralmetix.app.PayAgentRegistry;
import com.ralmetix.util.AppConfigHolder;

/**
 * Pay state of one screen: config reload, charge tips and order fixing.
 */
public class PayManager {
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        activity = null;
    }

    public void reload() {
        AppConfigHolder.get().reload();
    }

    /**
     * Tips are shown when some channel can fix unfinished orders.
     */
    public boolean isChargeTipsEnabled() {
        return !PayAgentRegistry.getFixServices().isEmpty();
    }

    /**
     * Fixes the pending orders of every channel, then tells the listener.
     */
    public void setOrderFixListener(OrderFixService.OrderFixListener listener) {
        if (activity == null) {
            return;
        }
        PayAgentRegistry.fixAll();
        if (listener != null) {
            listener.onComplete();
        }
    }
}
