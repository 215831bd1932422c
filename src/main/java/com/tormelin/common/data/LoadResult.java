/*
 * Holds one finished load, with its tag, options and refresh type, on its way to the listener.
 * Both public constructors go through the private one: the data one leaves errorCode 0 and the
 * error one leaves data null.
 */
package com.tormelin.common.data;

/**
 * A finished load as posted to the handler: the data (2101) or the error code (2102) for the
 * listener.
 */
class LoadResult<T> {
    final RefreshType refreshType;
    final int tag;
    final T data;
    final int errorCode;
    final LoadOptions option;
    final DataListener<T> listener;
    /**
     * This is the only non-final field, and no constructor sets it, so it stays null unless
     * assigned later.
     */
    Throwable throwable;

    LoadResult(RefreshType refreshType, int tag, T data, LoadOptions option, DataListener<T> listener) {
        this(refreshType, tag, data, 0, option, listener);
    }

    LoadResult(RefreshType refreshType, int tag, int errorCode, LoadOptions option, DataListener<T> listener) {
        this(refreshType, tag, null, errorCode, option, listener);
    }

    private LoadResult(RefreshType refreshType, int tag, T data, int errorCode, LoadOptions option, DataListener<T> listener) {
        this.refreshType = refreshType;
        this.tag = tag;
        this.data = data;
        this.errorCode = errorCode;
        this.option = option;
        this.listener = listener;
    }
}
