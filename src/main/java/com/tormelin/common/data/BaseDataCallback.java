package com.tormelin.common.data;

/**
 * 基础数据回调
 */
public abstract class BaseDataCallback<T> implements DataListener<T> {

    /**
     * Load modes 0..2. DataRequestManager.loadFromBytes passes -1, which lies outside this set.
     */
    public final static int MODE_NORMAL = 0;

    public final static int MODE_CACHE_ONLY = 1;

    public final static int MODE_NETWORK_ONLY = 2;

    private int tag;

    public BaseDataCallback(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * 当发生异常时
     *
     * @param tag        加载标识
     * @param options    加载的额外信息
     * @param e          异常信息
     */
    @Override
    public void onException(int tag, int loaderType, LoadOptions options, Throwable e) {
        // Exceptions are always handed to DataListenerHelper.dispatchException unless a subclass
        // overrides this.
        DataListenerHelper.dispatchException(this, tag, loaderType, options, e);
    }

    /**
     * 当出现错误时
     *
     * @param tag       加载标识
     * @param errorCode 错误码
     * @param options   加载的额外信息
     */
    @Override
    public void onError(int tag, int errorCode, LoadOptions options) {
        // By default errors such as -103 or -104 are passed to ignoreError; override to act on
        // them.
        DataListenerHelper.ignoreError(this, tag, errorCode, options);
    }

}
