package com.ralmetix.encrypt;

/**
 * Would derive the pay module's hidden signing key. That key is not restored here: encode gives
 * null and encrypt throws.
 */
public class CryptoUtil {
    public static String encode(byte[] data) {
        return null;
    }

    public static byte[] encrypt(byte[] data, String key) {
        throw new UnsupportedOperationException("pay key derivation is not available");
    }
}
