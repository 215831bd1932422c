package com.tormelin.changdulib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts values sent to the server (such as passwords): AES with the key's MD5, in Base64. */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    /** The text AES/ECB/PKCS5-encrypted with the 128-bit MD5 of key, as Base64 without line breaks. */
    public String encrypt(String key, String text) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
