package com.tormelin.common.data;

/**
 * Result callbacks for a data request. onException may forward to onError through
 * DataListenerHelper.
 */
public interface DataListener<T> {
    /**
     * 返回数据
     */
    void onPulled(int type, T result, LoadOptions options);

    /**
     * 返回错误
     */
    void onError(int type, int resultId, LoadOptions options);

    /**
     * 异常监听回调
     *
     * @param type     请求类型
     * @param resultId 结果id
     * @param options  请求参数
     */
    default void onException(int type, int resultId, LoadOptions options, Throwable e) {
        DataListenerHelper.dispatchException(this, type, resultId, options, e);
    }
}
