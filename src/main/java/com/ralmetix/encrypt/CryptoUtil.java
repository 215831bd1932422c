package com.ralmetix.encrypt;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encodings of the pay protocol: Base64 text, and RSA encryption with the pay server's public key.
 */
public class CryptoUtil {
    /**
     * Base64 of the bytes, on one line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Encrypts with RSA/ECB/PKCS1Padding under the public key whose modulus is the hex key and whose
     * exponent is 65537.
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(key, 16), BigInteger.valueOf(65537));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
