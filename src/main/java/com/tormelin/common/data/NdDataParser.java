/*
 * Builds protocol data objects from raw bytes by reflection and decides how long a parsed result
 * may be cached. getTimestamp gives a nonzero limit only for successful results, chosen by refresh
 * type; parse picks a constructor by whether the class is nested.
 */
package com.tormelin.common.data;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.SuperByteNdData;

import java.lang.reflect.Constructor;

public class
        NdDataParser<D extends BaseNdData> implements DataParser<D> {
    @Override
    public long getTimestamp(RefreshType refershType, D data) {
        // Stays 0 for null data, failed results and the DOM refresh type.
        long cacheLimit = 0L;
        if (data instanceof BaseNdData && data.resultState == BaseNdData.RESULT_SUCCSSED) {
            if (refershType == RefreshType.ACT) {
                if (data instanceof SuperByteNdData) {
                    // the server sends the update span in seconds
                    int actualCacheTimeMs = ((SuperByteNdData) data).nextUpdateTimeSpan;
                    if (actualCacheTimeMs > 0) {
                        // Example: a span of 30 gives 30 * 1000L = 30000; the long literal makes
                        // the product long, so large spans do not overflow int.
                        cacheLimit = actualCacheTimeMs * 1000L;
                    }
                } else {
                    // ACT results that are not SuperByteNdData get a fixed 99.
                    cacheLimit = 99;
                }
            } else if (refershType == RefreshType.QT) {
                // 600000 equals ErrorCodes.CACHE_TIMEOUT_MS.
                cacheLimit = 600000L;
            }
        }
        return cacheLimit;
    }

    @Override
    public D parse(Class<D> clazz, byte[] data) throws Exception {
        Constructor<D> constructor;
        D newInstance = null;
        // inner classes take the enclosing ProtocolData instance as first argument
        if (clazz.getName().contains("$")) {
            // Class.getName uses '$' for nested classes, e.g. Outer$Inner, so any nested class,
            // static or not, takes this branch and needs a public (ProtocolData, byte[])
            // constructor; getConstructor finds only public ones and otherwise throws
            // NoSuchMethodException.
            constructor = clazz.getConstructor(ProtocolData.class, byte[].class);
            newInstance = constructor.newInstance(ProtocolData.getInstance(), data);
        } else {
            constructor = clazz.getConstructor(byte[].class);
            newInstance = constructor.newInstance(new Object[]{data});
        }
        return newInstance;

    }
}
