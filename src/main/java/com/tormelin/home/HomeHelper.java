/*
 * onSignInfoChanged always clears the old alarm first. When reminders are on and the time parses,
 * it schedules a daily RTC alarm whose PendingIntent broadcasts ACTION_SIGN to this package.
 * NOTICE_ID serves as the request code of both PendingIntents and as the notification id. Because
 * reminderIntent builds an equal intent on every call, cancelSignReminder matches the alarm that
 * onSignInfoChanged set.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.mainutil.tutil.AppUtil;

import java.util.Calendar;

/**
 * The daily sign-in reminder: an alarm at the server's sign time ("HH:mm") broadcasts ACTION_SIGN,
 * and SignNotificationReceiver then posts a notice that opens the app.
 */
public class HomeHelper {
    public static final String ACTION_SIGN = "com.tormelin.action.SIGN_REMINDER";
    private static final int NOTICE_ID = 8702;

    /**
     * FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its extras;
     * FLAG_IMMUTABLE stops the receiving side from filling in or changing the intent.
     */
    private static PendingIntent reminderIntent(Context context) {
        Intent intent = new Intent(ACTION_SIGN).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, NOTICE_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showSignNotice() {
        Context context = ApplicationInit.appContext;
        Intent open = new Intent(context, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, NOTICE_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = AppUtil.getSignMsg();
        // The package name serves as the notification channel id; on Android 8 and later, the
        // notice appears only if a channel with that id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(TextUtils.isEmpty(text) ? context.getString(R.string.signin_now) : text)
                .setContentIntent(content)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTICE_ID, builder.build());
    }

    /**
     * Removes the posted notice by the same NOTICE_ID it was shown with.
     */
    public static void cancelSignNotice() {
        Context context = ApplicationInit.appContext;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTICE_ID);
    }

    /** Sets the daily alarm for the current sign time, or clears it when reminders are off. */
    public static void onSignInfoChanged() {
        cancelSignReminder();
        String time = AppUtil.getSignTime();
        // The time needs one or two hour digits and exactly two minute digits, so "7:05" passes
        // and "7:5" does not.
        if (!AppUtil.isSignEnabled() || TextUtils.isEmpty(time) || !time.matches("\\d{1,2}:\\d{2}")) {
            return;
        }
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, 0);
        // Example: at 21:00, a sign time of "20:30" has already passed today, so the first alarm
        // is tomorrow at 20:30, then every INTERVAL_DAY after that.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        Context context = ApplicationInit.appContext;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
                at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderIntent(context));
    }

    /**
     * The cancel matches an equal PendingIntent, so the action, package and request code must stay
     * as reminderIntent builds them.
     */
    public static void cancelSignReminder() {
        Context context = ApplicationInit.appContext;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reminderIntent(context));
    }
}
