package com.tormelin.changdulib.util.encrypter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signs request texts with MD5. */
public class Encrypter {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Checks at start that the platform has MD5, so a missing provider shows at once. */
    static void checkAvailable() throws NoSuchAlgorithmException {
        MessageDigest.getInstance("MD5");
    }

    /** The lower-case hex MD5 of the UTF-8 text. */
    public String encrypt(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
