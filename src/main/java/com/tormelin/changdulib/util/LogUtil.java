package com.tormelin.changdulib.util;

import android.util.Log;

/**
 * Log helper. Each message is a text or a Throwable (logged with its stack trace); the level mask set by
 * {@link #setLogLevel(int)} picks which levels are written (1 verbose, 2 debug, 4 info, 8 warn, 16 error).
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static final int VERBOSE = 1, DEBUG = 2, INFO = 4, WARN = 8, ERROR = 16;
    private static int logLevel = VERBOSE | DEBUG | INFO | WARN | ERROR;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void write(int level, Object msg) {
        if ((logLevel & level) == 0) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        int priority = level == VERBOSE ? Log.VERBOSE : level == DEBUG ? Log.DEBUG : level == INFO ? Log.INFO
                : level == WARN ? Log.WARN : Log.ERROR;
        Log.println(priority, TAG, text);
    }

    public static void verbose(Object msg) { write(VERBOSE, msg); }

    public static void d(Object msg) { write(DEBUG, msg); }

    public static void debug(Object msg) { write(DEBUG, msg); }

    public static void logDebug(Object msg) { write(DEBUG, msg); }

    public static void log(Object msg) { write(DEBUG, msg); }

    public static void logMessage(Object msg) { write(DEBUG, msg); }

    public static void info(Object msg) { write(INFO, msg); }

    public static void logInfo(Object msg) { write(INFO, msg); }

    public static void warn(Object msg) { write(WARN, msg); }

    public static void logWarn(Object msg) { write(WARN, msg); }

    public static void logWarning(Object msg) { write(WARN, msg); }

    /** Logs the stack of the caller as a warning. */
    public static void logWarning() { write(WARN, new Throwable("warning")); }

    public static void error(Object msg) { write(ERROR, msg); }

    public static void logError(Object msg) { write(ERROR, msg); }

    public static void logErrorCode(Object code) { write(ERROR, "error code: " + code); }

    public static void logException(Object msg) { write(ERROR, msg); }

    public static void logThrowable(Object msg) { write(ERROR, msg); }

    public static void printError(Object msg) { write(ERROR, msg); }

    public static void printException(Object msg) { write(ERROR, msg); }

    public static void printThrowable(Object msg) { write(ERROR, msg); }

    /** Logs the stack of the caller at debug level. */
    public static void trace() { write(DEBUG, new Throwable("trace")); }
}
