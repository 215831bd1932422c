/*
 * Creates a NotificationCompat.Builder for a task from a Context and the task's name.
 */
package app.callback;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface NotificationFactory {
    NotificationCompat.Builder createNotification(Context context, String taskName);
}
