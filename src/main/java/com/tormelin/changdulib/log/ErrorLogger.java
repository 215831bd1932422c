package com.tormelin.changdulib.log;

/** Error log entry point; writes through {@link com.tormelin.changdulib.util.LogUtil}. */
public class ErrorLogger {
    public static void e(Object msg) { com.tormelin.changdulib.util.LogUtil.error(msg); }
}
