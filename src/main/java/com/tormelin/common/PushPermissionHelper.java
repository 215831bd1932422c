/*
 * Checks whether the app may post notifications and opens the system page where the user can
 * change that, both through the application context.
 */
package com.tormelin.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.tormelin.changdulib.constant.AppConstants;

/** The user's notification permission for the app. */
public class PushPermissionHelper {
    public static boolean isNotificationEnabled() {
        // This reads the app-wide notification switch.
        return NotificationManagerCompat.from(AppConstants.getContext()).areNotificationsEnabled();
    }

    /** Opens the system screen of the app's notification settings. */
    public static void openNotificationSettings() {
        Context context = AppConstants.getContext();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // The start comes from the application context rather than an activity, which needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
