/*
 * Keeps one list of watch listeners guarded by the class lock; RewardAdHandler's ad events call
 * notifyWatched, which calls every registered listener.
 */
package com.tormelin.advertise;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the panels offering rewarded videos that one was watched.
 */
public class RewardAdWatchNotifier {
    private static final List<WatchListener> listeners = new ArrayList<>();

    public interface WatchListener {
        void onWatchStateChanged();
    }

    public static synchronized void register(WatchListener listener) {
        // A listener already in the list is not added twice, so it gets one callback per watched
        // video.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(WatchListener listener) {
        listeners.remove(listener);
    }

    static void notifyWatched() {
        // The copy lets a listener register or unregister from inside its callback, and the
        // callbacks run outside the lock.
        List<WatchListener> copy;
        synchronized (RewardAdWatchNotifier.class) {
            copy = new ArrayList<>(listeners);
        }
        for (WatchListener listener : copy) {
            listener.onWatchStateChanged();
        }
    }
}
