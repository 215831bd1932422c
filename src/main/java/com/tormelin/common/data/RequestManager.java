package com.tormelin.common.data;

import java.util.concurrent.Future;

/**
 * DataRequestManager for ResponseCallback callers: d and pull are loadAsyncWithCache.
 */
public class RequestManager extends DataRequestManager {
    public <T> Future<?> d(RequestCategory type, int tag, String url, Class<T> c, RequestParams params, String path,
                           ResponseCallback<T> callback, boolean refresh) {
        return loadAsyncWithCache(type.toRefreshType(), tag, url, c, params, path, callback, refresh);
    }

    public <T> Future<?> pull(RequestCategory type, int tag, String url, Class<T> c, RequestParams params, String path,
                              ResponseCallback<T> callback, boolean refresh) {
        return d(type, tag, url, c, params, path, callback, refresh);
    }
}
