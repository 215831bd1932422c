/*
 * Parses bytes with NdDataParser, then passes the parsed object to ResponseInterceptor.intercept
 * before returning it.
 */
package com.tormelin.common.data;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ResponseInterceptor;

/**
 * 拦截器的入口
 * 都是从 解析数据来入手
 */
public class InterceptingParser<D extends BaseNdData> extends NdDataParser<D> {
    @Override
    public D parse(Class<D> clazz, byte[] content) throws Exception {
        D data = super.parse(clazz, content);
        ResponseInterceptor.intercept(data);
        return data;
    }
}
