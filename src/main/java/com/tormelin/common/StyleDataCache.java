package com.tormelin.common;

import android.os.Bundle;

/** Hands changed style data to the pages registered under its id; see {@link ActivityTracker}. */
public class StyleDataCache {
    private static final StyleDataCache instance = new StyleDataCache();

    public static StyleDataCache getInstance() {
        return instance;
    }

    public void put(String id, Bundle data) {
        ActivityTracker.getInstance().dispatch(id, data);
    }
}
