package com.ralmetix.encrypt;

/**
 * Would decode the hidden result links. No decoder is given here: decode throws.
 */
public class BytesDecoder {
    public static byte[] decode(String data) {
        throw new UnsupportedOperationException("hidden link decoding is not available");
    }
}
