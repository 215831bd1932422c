package com.tormelin.common.data;

/**
 * The refresh types (RefreshType) as RequestManager callers name them.
 */
public enum RequestCategory {
    QT, ACT, DOM;

    RefreshType toRefreshType() {
        return RefreshType.valueOf(name());
    }
}
