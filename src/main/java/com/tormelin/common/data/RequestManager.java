/*
 * Gives ResponseCallback callers a cached load. Their RequestCategory maps by name onto the
 * RefreshType the inherited loader expects.
 */
package com.tormelin.common.data;

import java.util.concurrent.Future;

/**
 * DataRequestManager for ResponseCallback callers: pull is loadAsyncWithCache.
 */
public class RequestManager extends DataRequestManager {
    public <T> Future<?> pull(RequestCategory type, int tag, String url, Class<T> c, RequestParams params, String path,
                              ResponseCallback<T> callback, boolean refresh) {
        // The refresh flag is passed on unchanged.
        return loadAsyncWithCache(type.toRefreshType(), tag, url, c, params, path, callback, refresh);
    }
}
