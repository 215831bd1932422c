/*
 * Gives PullListener callers a load that posts a body, with their own request-type enum mapped
 * onto the loader's refresh types.
 */
package com.tormelin.common.data;

import java.util.concurrent.Future;

/**
 * RequestManager for PullListener callers too: pullData posts body (loadAsyncFromBytes).
 */
public class DataPuller extends RequestManager {
    public <T> Future<?> pullData(RequestType type, int tag, String url, Class<T> c, PullOptions options, String path,
                                  PullListener<T> listener, byte[] body) {
        // The mapping goes by name, so QT becomes RefreshType.QT.
        return loadAsyncFromBytes(type.toRefreshType(), tag, url, c, options, path, listener, body);
    }
}
