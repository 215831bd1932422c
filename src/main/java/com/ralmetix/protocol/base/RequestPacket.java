package com.ralmetix.protocol.base;

/**
 * Body of a pay request, written as URL form fields.
 */
public class RequestPacket {
    public String encryptedParams;

    public String serialize() {
        return "params=" + encryptedParams;
    }
}
