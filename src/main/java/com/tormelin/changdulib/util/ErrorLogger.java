/*
 * Each static method forwards its message unchanged to the LogUtil method of the same name, so
 * LogUtil alone decides the log output.
 */
package com.tormelin.changdulib.util;

/** Log entry points of older callers; each writes through {@link LogUtil}. */
public class ErrorLogger {
    public static void debug(Object msg) { LogUtil.debug(msg); }

    public static void log(Object msg) { LogUtil.log(msg); }

    public static void logDebug(Object msg) { LogUtil.logDebug(msg); }

    public static void error(Object msg) { LogUtil.error(msg); }

    public static void logError(Object msg) { LogUtil.logError(msg); }

    public static void logException(Object msg) { LogUtil.logException(msg); }

    public static void printError(Object msg) { LogUtil.printError(msg); }
}
