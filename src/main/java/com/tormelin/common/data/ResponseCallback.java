/*
 * Bridges DataListener to RequestParams. The LoadOptions defaults cast and forward, with
 * onException renamed to onFailure, so implementers supply only onPulled and onError.
 */
package com.tormelin.common.data;

/**
 * A DataListener whose methods take RequestParams. An exception goes to onFailure.
 */
public interface ResponseCallback<T> extends DataListener<T> {
    void onPulled(int type, T result, RequestParams params);

    void onError(int type, int resultId, RequestParams params);

    /**
     * This is empty by default, so an exception is dropped unless it is overridden.
     * CallbackHelper.handleFailure can turn it into onError.
     */
    default void onFailure(int type, int resultId, RequestParams params, Throwable e) {
    }

    @Override
    default void onPulled(int type, T result, LoadOptions options) {
        onPulled(type, result, (RequestParams) options);
    }

    @Override
    default void onError(int type, int resultId, LoadOptions options) {
        onError(type, resultId, (RequestParams) options);
    }

    @Override
    default void onException(int type, int resultId, LoadOptions options, Throwable e) {
        onFailure(type, resultId, (RequestParams) options, e);
    }
}
