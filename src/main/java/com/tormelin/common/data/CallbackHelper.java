package com.tormelin.common.data;

/**
 * Default handling for ResponseCallback: ignoreError ignores an error; handleFailure reports an
 * exception as a plain error.
 */
public final class CallbackHelper {
    public static void ignoreError(ResponseCallback<?> callback, int type, int resultId, RequestParams params) {
    }


    public static void handleFailure(ResponseCallback<?> callback, int type, int resultId, RequestParams params, Throwable e) {
        callback.onError(type, resultId, params);
    }
}
