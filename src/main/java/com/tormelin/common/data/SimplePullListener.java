/*
 * Gives DataListener a base where a pulled result and an error both end in one onFinished hook for
 * subclasses, and exceptions are passed on to DataListenerHelper.
 */
package com.tormelin.common.data;

/**
 * 简单实现了一些默认的操作
 */
public class SimplePullListener<T> implements DataListener<T> {

    public void onFinished() {
    }

    @Override
    public void onError(int gotoFlag, int errorCode, LoadOptions ops) {
        onFinished();
    }

    @Override
    public void onPulled(int gotoFlag, T result, LoadOptions params) {
        onFinished();
    }

    @Override
    public void onException(int dest, int reason, LoadOptions ops,
                            Throwable exception) {
        DataListenerHelper.dispatchException(this, dest, reason, ops, exception);
    }
}
