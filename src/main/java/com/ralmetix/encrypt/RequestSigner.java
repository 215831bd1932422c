package com.ralmetix.encrypt;

import com.tormelin.changdulib.util.encrypter.Encrypter;

/**
 * Signs pay requests: the MD5 of the text, in lower-case hex.
 */
public class RequestSigner {
    public String sign(String data) {
        return new Encrypter().encrypt(data);
    }
}
