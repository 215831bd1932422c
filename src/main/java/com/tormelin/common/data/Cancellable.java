package com.tormelin.common.data;

/**
 * A task that can tell whether it was cancelled.
 */
public interface Cancellable {
    boolean isCancelled();
}
