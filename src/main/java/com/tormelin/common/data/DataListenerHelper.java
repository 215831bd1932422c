/*
 * Routes exception callbacks to DataListener.onError: handleException and onException both call
 * dispatchException, which passes type, resultId and options on but not the Throwable. ignoreError
 * does nothing, so the listener hears nothing.
 */
package com.tormelin.common.data;

public final class DataListenerHelper {
    public static void dispatchException(DataListener listener, int type, int resultId, LoadOptions options, Throwable e) {
        listener.onError(type, resultId, options);
    }

    public static void handleException(DataListener listener, int type, int resultId, LoadOptions options, Throwable e) {
        dispatchException(listener, type, resultId, options, e);
    }

    public static void onException(DataListener listener, int type, int resultId, LoadOptions options, Throwable e) {
        dispatchException(listener, type, resultId, options, e);
    }

    /**
     * 忽略错误
     */
    public static void ignoreError(DataListener listener, int type, int resultId, LoadOptions options) {

    }
}
