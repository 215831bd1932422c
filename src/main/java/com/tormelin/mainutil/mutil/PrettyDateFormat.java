/*
 * Chooses between two patterns by how old the date is. In the short pattern, each '#' is replaced
 * by DateUtils' relative day text, and the pieces between the '#'s are formatted as
 * SimpleDateFormat patterns in the default locale.
 */
package com.tormelin.mainutil.mutil;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats dates of the last week with a short pattern in which '#' stands for the day in words
 * ("Today", "Yesterday", "2 days ago"), older dates with the full pattern.
 */
public class PrettyDateFormat {
    private final String format;
    private final String fullFormat;

    public PrettyDateFormat(String format, String fullFormat) {
        this.format = format;
        this.fullFormat = fullFormat;
    }

    public String format(Date date) {
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The window runs from midnight six days before today to now, so it covers today and the
        // six days before it.
        long weekStart = today.getTimeInMillis() - 6 * DateUtils.DAY_IN_MILLIS;
        // Future dates and dates before the window use the full pattern.
        if (date.getTime() < weekStart || date.getTime() > now) {
            return new SimpleDateFormat(fullFormat).format(date);
        }
        String day = DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.DAY_IN_MILLIS).toString();
        // The limit -1 keeps trailing empty parts, so each '#' yields one insertion. For example,
        // "HH:mm #" splits into "HH:mm " and "", which gives "14:05 Yesterday".
        String[] parts = format.split("#", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(day);
            }
            // Empty parts are skipped, since formatting an empty pattern adds nothing.
            if (parts[i].length() > 0) {
                sb.append(new SimpleDateFormat(parts[i]).format(date));
            }
        }
        return sb.toString();
    }
}
