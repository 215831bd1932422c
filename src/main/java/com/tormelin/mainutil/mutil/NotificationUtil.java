package com.tormelin.mainutil.mutil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tormelin.R;

/** The app's notification channel and builders on it. */
public class NotificationUtil {
    static final String CHANNEL_ID = "app_messages";

    /** Creates the app's notification channel (Android 8 and later); creating it again changes nothing. */
    static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** A builder on the app's channel that closes the notification when tapped. */
    public static NotificationCompat.Builder createBuilder(Context context) {
        createChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID).setAutoCancel(true);
    }
}
