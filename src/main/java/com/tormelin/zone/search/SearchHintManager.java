package com.tormelin.zone.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The hint of the search field: the last word searched. Listeners get it when they register and
 * whenever a new search changes it.
 */
public class SearchHintManager {
    private static final SearchHintManager INSTANCE = new SearchHintManager();
    private final List<HintListener> listeners = new ArrayList<>();

    /** Told of a new hint; flag 0 is a hint from the history. */
    public interface HintListener {
        void onHintChanged(String hint, int flag);
    }

    public static SearchHintManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(HintListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        String[] history = SearchItems.getHistory("");
        if (history.length > 0) {
            listener.onHintChanged(history[0], 0);
        }
    }

    public synchronized void removeListener(HintListener listener) {
        listeners.remove(listener);
    }

    /** A word was searched: it becomes the hint. */
    synchronized void onSearched(String word) {
        for (HintListener listener : new ArrayList<>(listeners)) {
            listener.onHintChanged(word, 0);
        }
    }
}
