/*
 * Keeps one static, process-wide list of listeners and broadcasts two events to them: onChange for
 * a change and reset for a full reset. The list is created on the first addListener, so notifying
 * before any registration does nothing.
 */
package com.tormelin.setting;

import java.util.ArrayList;
import java.util.List;

public class SettingsObserver {
    private static List<ChangeListener> listeners;

    public interface ChangeListener {
        void reset();
        void onChange();
    }

    public static void notifyChanged() {
        if (listeners == null) {
            return;
        }
        int size = listeners.size();
        // Walks from the last index down, so the newest listener hears first, and a listener that
        // removes itself during the callback does not cause others to be skipped.
        for (int i = size - 1; i >= 0; i--) {
            ChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onChange();
            }
        }
    }

    public static void resetAll() {
        if (listeners == null) {
            return;
        }
        int size = listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            ChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.reset();
            }
        }
    }

    public static void addListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // No duplicate check: a listener added twice is called twice, and null entries are skipped
        // when notifying.
        listeners.add(listener);
    }

    public static void removeListener(ChangeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }
}
