package com.ralmetix.web;

/**
 * Types of an Alipay payment started from a web page.
 */
public class AliPayHelper {

    public interface AliPayCallback {
        void onResult(AliPayResult result);
    }

    /**
     * success is true for result status 9000; result is the SDK's result text.
     */
    public static class AliPayResult {
        public boolean success;
        public String result;
    }
}
