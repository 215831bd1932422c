package com.tormelin.common.data;

import com.tormelin.ApplicationInit;

/**
 * An image puller of its own for one screen.
 */
public class DrawablePullover extends UilDrawablePullover {
    public DrawablePullover() {
        super(ApplicationInit.appContext);
    }

    public void cancelAll() {
        finish();
    }

    public void clearCache() {
        clearCache(ApplicationInit.appContext);
    }

    public void release() {
        releaseResource();
    }
}
