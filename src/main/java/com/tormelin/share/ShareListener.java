package com.tormelin.share;

/**
 * Result of a share, by share type id.
 */
public interface ShareListener {
    void onSuccess(int shareType);

    void onError(int shareType, Throwable t);

    void onCancel(int shareType);
}
