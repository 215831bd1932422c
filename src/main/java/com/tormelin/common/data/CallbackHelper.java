package com.tormelin.common.data;

/**
 * Default handling for ResponseCallback: a ignores an error; b and handleFailure report an
 * exception as a plain error.
 */
public final class CallbackHelper {
    public static void a(ResponseCallback<?> callback, int type, int resultId, RequestParams params) {
    }

    public static void b(ResponseCallback<?> callback, int type, int resultId, RequestParams params, Throwable e) {
        callback.onError(type, resultId, params);
    }

    public static void handleFailure(ResponseCallback<?> callback, int type, int resultId, RequestParams params, Throwable e) {
        callback.onError(type, resultId, params);
    }
}
