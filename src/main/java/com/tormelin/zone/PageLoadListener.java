package com.tormelin.zone;

/**
 * Told how loading chapter content goes; a listener overrides the events it needs.
 */
public interface PageLoadListener {
    default void onProgress(int progress) {
    }

    void onSuccess();

    /** api is the protocol that failed. */
    default void onFail(int api) {
    }
}
