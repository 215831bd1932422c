package com.tormelin.mainutil;

import android.app.Notification;
import android.content.Context;

/** The launcher badge count carried by the app's notifications. */
public class BadgeUtil {
    /** Puts the count on the notification, which launchers show as the badge; no notification, no badge. */
    public static void applyBadge(int count, Context context, Notification notification) {
        if (notification != null) {
            notification.number = Math.max(0, count);
        }
    }
}
