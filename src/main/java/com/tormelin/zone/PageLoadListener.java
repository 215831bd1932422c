package com.tormelin.zone;

/**
 * Told how loading chapter content goes.
 */
public interface PageLoadListener {
    void onProgress(int progress);

    void onSuccess();

    /** api is the protocol that failed. */
    void onFail(int api);
}
