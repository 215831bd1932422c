/*
 * Adapts the generic DataListener callbacks to PullOptions. Each LoadOptions default casts and
 * forwards to the PullOptions method of the same name, so implementers write only the three typed
 * methods.
 */
package com.tormelin.common.data;

/**
 * A DataListener whose methods take PullOptions.
 */
public interface PullListener<T> extends DataListener<T> {
    void onPulled(int type, T result, PullOptions options);

    void onError(int type, int resultId, PullOptions options);

    void onException(int type, int resultId, PullOptions options, Throwable e);

    @Override
    default void onPulled(int type, T result, LoadOptions options) {
        // The cast throws ClassCastException when the load carried non-null options of another
        // LoadOptions subclass.
        onPulled(type, result, (PullOptions) options);
    }

    @Override
    default void onError(int type, int resultId, LoadOptions options) {
        onError(type, resultId, (PullOptions) options);
    }

    @Override
    default void onException(int type, int resultId, LoadOptions options, Throwable e) {
        onException(type, resultId, (PullOptions) options, e);
    }
}
