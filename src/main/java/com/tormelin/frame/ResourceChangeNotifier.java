/*
 * Keeps one static, process-wide listener list and calls each listener's onResourceChange in the
 * order added when notifyResourceChange runs; AbsActivityGroup adds itself in onCreate and removes
 * itself in onDestroy.
 */
package com.tormelin.frame;

import java.util.ArrayList;
import java.util.List;

public class ResourceChangeNotifier {

    static List<ResourceChangeListener> listeners = new ArrayList<>();

    public interface ResourceChangeListener {

        void onResourceChange();
    }

    public static void addListener(ResourceChangeListener listener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public static void removeListener(ResourceChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyResourceChange() {
        for (ResourceChangeListener l : listeners) {
            l.onResourceChange();
        }
    }
}
