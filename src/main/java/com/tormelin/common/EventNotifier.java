package com.tormelin.common;

import android.os.Bundle;

/** Sends events to the callbacks of {@link ActivityTracker}. */
public class EventNotifier {
    private static final EventNotifier instance = new EventNotifier();

    public static EventNotifier getInstance() {
        return instance;
    }

    public void post(String event, Bundle bundle) {
        ActivityTracker.getInstance().dispatch(event, bundle);
    }
}
