package com.ralmetix.k;

/**
 * Messages of the pay server.
 */
public class PayMessage {

    /**
     * Answer to a pay order: code 11 carries a UPI payload "pa|pn|tr|mc|am".
     */
    public static class PayResponse {
        public int code;
        public String payload;
    }
}
