package com.tormelin.common.data;

/**
 * The refresh types (RefreshType) as DataPuller callers name them.
 */
public enum RequestType {
    QT, ACT, DOM;

    RefreshType toRefreshType() {
        return RefreshType.valueOf(name());
    }
}
