package com.ralmetix.encrypt;

import android.util.Base64;

/**
 * Reads the links the pay server sends: Base64 text to its bytes.
 */
public class BytesDecoder {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
