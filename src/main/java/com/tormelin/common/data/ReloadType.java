package com.tormelin.common.data;

/**
 * Load options (e.g. FLAG_SAVE_CACHE_IMMEDIATELY) under the name some screens use.
 */
public class ReloadType extends LoadOptions {
    public ReloadType(int flag) {
        super(flag);
    }
}
