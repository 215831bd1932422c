package com.tormelin.share;

/**
 * Result of a share, by share type id.
 */
public interface ShareCallback {
    void onShareSuccess(int shareType);

    void onShareError(int shareType, Throwable error);

    void onShareCancel(int shareType);
}
