package com.tormelin.common.data;

/**
 * The app's shared image puller.
 */
public class ImageLoader {
    public static IDrawablePullover getInstance() {
        return DrawablePulloverHolder.getPullover();
    }
}
