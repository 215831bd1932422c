package com.tormelin.common.data;

/**
 * Callback interface that handles releasing resources.
 *
 */
public interface ReleaseListener {
    /**
     * Frees the resources associated with this listener.
     */
    void onRelease();
}
