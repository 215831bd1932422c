package com.tormelin.common.data;

public final class DataListenerHelper {
    /**
     * Reports an exception as a plain error; the Throwable is discarded.
     */
    public static void dispatchException(DataListener listener, int type, int resultId, LoadOptions options, Throwable e) {
        listener.onError(type, resultId, options);
    }

    /**
     * 忽略错误
     */
    public static void ignoreError(DataListener listener, int type, int resultId, LoadOptions options) {

    }
}
