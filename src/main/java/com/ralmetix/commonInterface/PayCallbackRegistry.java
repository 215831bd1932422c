package com.ralmetix.commonInterface;

import android.util.SparseArray;

/**
 * Host action handlers of the pay module, by key.
 */
public enum PayCallbackRegistry {
    INSTANCE;

    private final SparseArray<PayActionHandler> handlers = new SparseArray<>();

    public void register(int key, PayActionHandler handler) {
        handlers.put(key, handler);
    }

}
