package com.tormelin.zone.loder;

import com.tormelin.zone.PageLoadListener;

/**
 * The listener told how the chapter content being loaded comes along.
 */
public class ContentLoader {
    private static PageLoadListener loadListener;

    public static synchronized void setLoadListener(PageLoadListener listener) {
        loadListener = listener;
    }
}
