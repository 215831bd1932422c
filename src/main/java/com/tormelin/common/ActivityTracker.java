package com.tormelin.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Passes results between screens: a screen (or other owner) registers a callback under an event name
 * and any code sends a bundle under that name. An owner holds one callback per name; its callbacks go
 * when it is removed.
 */
public class ActivityTracker {
    /** Receives the bundles sent under the name it was registered with. */
    public interface Callback {
        Object onCallback(Bundle bundle);
    }

    /** A callback written as handleEvent. */
    public interface ActionHandler extends Callback {
        Object handleEvent(Bundle params);

        @Override
        default Object onCallback(Bundle bundle) {
            return handleEvent(bundle);
        }
    }

    private static final ActivityTracker instance = new ActivityTracker();
    private final Map<String, Map<Object, Callback>> callbacks = new HashMap<String, Map<Object, Callback>>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /** Registers the owner's (usually a screen's) callback for the event name. */
    public synchronized void register(Object owner, String event, Callback callback) {
        Map<Object, Callback> map = callbacks.get(event);
        if (map == null) {
            map = new LinkedHashMap<Object, Callback>();
            callbacks.put(event, map);
        }
        map.put(owner, callback);
    }

    /** Drops every callback registered for the event name. */
    public synchronized void unregister(String event) {
        callbacks.remove(event);
    }

    /** Drops every callback of the owner. */
    public synchronized void remove(Object owner) {
        Iterator<Map<Object, Callback>> it = callbacks.values().iterator();
        while (it.hasNext()) {
            Map<Object, Callback> map = it.next();
            map.remove(owner);
            if (map.isEmpty()) {
                it.remove();
            }
        }
    }

    /** Hands the bundle to every callback registered under the event name. */
    public void dispatch(String event, Bundle bundle) {
        ArrayList<Callback> targets;
        synchronized (this) {
            Map<Object, Callback> map = callbacks.get(event);
            if (map == null) {
                return;
            }
            targets = new ArrayList<Callback>(map.values());
        }
        for (Callback c : targets) {
            c.onCallback(bundle);
        }
    }

    public void sendEvent(String event, Bundle bundle) { dispatch(event, bundle); }

    public void dispatchEvent(String event, Bundle bundle) { dispatch(event, bundle); }

    public void post(String event, Bundle bundle) { dispatch(event, bundle); }
}
