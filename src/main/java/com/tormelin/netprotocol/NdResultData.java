package com.tormelin.netprotocol;

/**
 * A response that carries only the result: state, message and cache span.
 */
public class NdResultData extends SuperByteNdData {
    public NdResultData(byte[] bytes) {
        super(bytes);
    }
}
