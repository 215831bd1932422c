package com.tormelin.zone.loder;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The shared image loader of the store pages.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /** Frees the images held in memory, when the main screen closes. */
    public void clear() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
