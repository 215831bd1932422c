package com.tormelin.changdulib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps for logs. */
public class TimeUtils {
    /** The current local time as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
