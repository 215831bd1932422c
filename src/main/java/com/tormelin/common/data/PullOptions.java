package com.tormelin.common.data;

/**
 * Load options as PullListener callers name them.
 */
public class PullOptions extends LoadOptions {
    public PullOptions(int flag) {
        super(flag);
    }
}
