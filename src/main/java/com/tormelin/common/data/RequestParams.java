package com.tormelin.common.data;

/**
 * Load options as ResponseCallback callers name them.
 */
public class RequestParams extends LoadOptions {
    public RequestParams(int flag) {
        super(flag);
    }
}
