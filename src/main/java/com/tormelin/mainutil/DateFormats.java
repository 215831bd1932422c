package com.tormelin.mainutil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shared date formats of the server's date texts and the smart short forms shown in lists. */
public class DateFormats {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    /** The server's date-time format, for parsing and for display. */
    public static class DateFormatHolder {
        public static final SimpleDateFormat parseFormat = new SimpleDateFormat(DATE_TIME, Locale.US);
        public static final SimpleDateFormat displayFormat = parseFormat;
        public static final SimpleDateFormat ParseDateFormat = parseFormat;
        public static final SimpleDateFormat DisplayDateFormat = parseFormat;
    }

    /** A date-time format and a date-only format. */
    public static class Formats {
        public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME, Locale.US);
        public final SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static final Formats defaults = new Formats();
    public static final Formats formats = defaults;

    /** The date in the first pattern that reads the whole text, or null. */
    public static Date parseAny(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text.trim(), pos);
            if (d != null && pos.getIndex() == text.trim().length()) {
                return d;
            }
        }
        return null;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" text as its date, with hours and minutes when withTime, on a second line
     * when byLine. Text of another shape comes back as is.
     */
    public static String formatSmart(String dateTime, boolean withTime, boolean byLine) {
        if (dateTime == null || dateTime.length() < 16) {
            return dateTime;
        }
        String date = dateTime.substring(0, 10);
        return withTime ? date + (byLine ? "\n" : " ") + dateTime.substring(11, 16) : date;
    }

    /** "yyyy-MM-dd HH:mm:ss" text as month and day, with hours and minutes when withTime. */
    public static String formatCompact(String dateTime, boolean withTime) {
        if (dateTime == null || dateTime.length() < 16) {
            return dateTime;
        }
        String date = dateTime.substring(5, 10);
        return withTime ? date + " " + dateTime.substring(11, 16) : date;
    }
}
