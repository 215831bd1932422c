package com.tormelin.common;

import android.os.Bundle;

/** Event names and bundles of {@link ActivityTracker}, for listeners that are not screens. */
public class EventCenter {
    /** Receives the bundles sent under its event name. */
    public interface Listener extends ActivityTracker.Callback {
        Object onEvent(Bundle args);

        @Override
        default Object onCallback(Bundle bundle) {
            return onEvent(bundle);
        }
    }

    private static final EventCenter instance = new EventCenter();

    public static EventCenter getInstance() {
        return instance;
    }

    public void register(String event, Listener listener) {
        ActivityTracker.getInstance().register(listener, event, listener);
    }

    /** Drops every callback registered for the event name. */
    public void unregister(String event) {
        ActivityTracker.getInstance().unregister(event);
    }

    public void post(String event, Bundle args) {
        ActivityTracker.getInstance().dispatch(event, args);
    }
}
