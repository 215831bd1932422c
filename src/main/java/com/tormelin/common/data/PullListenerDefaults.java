package com.tormelin.common.data;

/**
 * Default handling for PullListener: an exception is reported as a plain error.
 */
public final class PullListenerDefaults {
    public static void onException(PullListener<?> listener, int type, int resultId, PullOptions options, Throwable e) {
        listener.onError(type, resultId, options);
    }
}
