package com.ralmetix;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;

import java.util.concurrent.Future;

/**
 * Request manager of the pay module: plain requests and request bodies posted as bytes.
 */
public class PayController extends DataRequestManager {

    public <T> Future<?> request(RefreshType type, int tag, String url, Class<T> dataClass, LoadOptions options,
                                 String path, DataListener<T> listener, boolean refresh) {
        return loadAsyncWithCache(type, tag, url, dataClass, options, path, listener, refresh);
    }
}
