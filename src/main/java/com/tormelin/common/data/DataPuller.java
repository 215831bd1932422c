package com.tormelin.common.data;

import java.util.concurrent.Future;

/**
 * DataRequestManager for PullListener callers: pullData posts body (loadAsyncFromBytes).
 */
public class DataPuller extends DataRequestManager {
    public <T> Future<?> pullData(RequestType type, int tag, String url, Class<T> c, PullOptions options, String path,
                                  PullListener<T> listener, byte[] body) {
        return loadAsyncFromBytes(type.toRefreshType(), tag, url, c, options, path, listener, body);
    }
}
