package com.ralmetix.protocol.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The pay server's answer to an order (JSON): success and a message.
 */
public class OrderResponse {
    public boolean success;
    public String message = "";

    public OrderResponse(byte[] data) throws JSONException {
        this(new JSONObject(new String(data, StandardCharsets.UTF_8)));
    }

    protected OrderResponse(JSONObject o) {
        success = o.optBoolean("success", false);
        message = o.optString("message", "");
    }
}
