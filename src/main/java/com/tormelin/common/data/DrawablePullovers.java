package com.tormelin.common.data;

/**
 * Makes an image puller for one screen.
 */
public final class DrawablePullovers {
    public static IDrawablePullover create() {
        return new DrawablePullover();
    }
}
