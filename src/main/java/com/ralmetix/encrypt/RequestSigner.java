package com.ralmetix.encrypt;

/**
 * Would sign pay requests with the hidden key. That key is not restored here: sign gives null.
 */
public class RequestSigner {
    public String sign(String data) {
        return null;
    }
}
