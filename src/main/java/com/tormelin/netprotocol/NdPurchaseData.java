package com.tormelin.netprotocol;

/**
 * A purchase result; only the result fields are on the wire.
 */
public class NdPurchaseData extends SuperByteNdData {
    public NdPurchaseData(byte[] bytes) {
        super(bytes);
    }
}
