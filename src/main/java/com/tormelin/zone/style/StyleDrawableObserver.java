/*
 * Process-wide cache of bitmap drawables keyed by URL and held through soft references. Every
 * method that touches the map synchronizes on the single instance.
 */
package com.tormelin.zone.style;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Drawables of the style pages already loaded, by URL, so rebound rows show them at once.
 */
public class StyleDrawableObserver {
    private static final StyleDrawableObserver instance = new StyleDrawableObserver();

    private final HashMap<String, SoftReference<BitmapDrawable>> cache = new HashMap<>();

    public static StyleDrawableObserver getInstance() {
        return instance;
    }

    public synchronized BitmapDrawable getCachedDrawable(String url) {
        SoftReference<BitmapDrawable> ref = url == null ? null : cache.get(url);
        // A reference that has been cleared reads as a miss, though its entry stays in the map.
        return ref == null ? null : ref.get();
    }

    public synchronized void put(String url, BitmapDrawable drawable) {
        // A null URL or drawable is ignored, and a repeated URL replaces the earlier entry.
        if (url != null && drawable != null) {
            cache.put(url, new SoftReference<>(drawable));
        }
    }

    public synchronized void clear() {
        cache.clear();
    }

    public void release() {
        clear();
    }
}
