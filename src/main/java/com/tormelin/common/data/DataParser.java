package com.tormelin.common.data;

/**
 * Turns raw response bytes into an instance of the requested class.
 */
public interface DataParser<T> {
    /**
     * handle cmd data : parser
     * @return T
     */
    T parse(Class<T> clazz, byte[] bytes) throws Exception;

    long getTimestamp(RefreshType loaderType, T t);
}
