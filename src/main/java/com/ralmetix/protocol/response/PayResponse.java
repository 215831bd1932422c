/*
 * Reads the order answer's redirect fields on top of success and message. PayController's parser
 * builds this type by reflection through the public byte constructor whenever an OrderResponse is
 * requested.
 */
package com.ralmetix.protocol.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An order answer that goes on elsewhere: a pay page, a link or an action.
 */
public class PayResponse extends OrderResponse {
    public String payUrl;
    public String linkUrl;
    public String resultData;
    public int actionType;
    public String actionData;
    public String successMessage;

    public PayResponse(byte[] data) throws JSONException {
        this(new JSONObject(new String(data, StandardCharsets.UTF_8)));
    }

    /**
     * Missing keys become empty text or 0, never null.
     */
    protected PayResponse(JSONObject o) {
        super(o);
        payUrl = o.optString("payUrl", "");
        linkUrl = o.optString("linkUrl", "");
        resultData = o.optString("resultData", "");
        actionType = o.optInt("actionType", 0);
        actionData = o.optString("actionData", "");
        successMessage = o.optString("successMessage", "");
    }
}
