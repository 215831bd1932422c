/*
 * Empties the process-wide activity stack, then starts and finishes a download dialog activity.
 * Robolectric's AlarmManager shadow must then hold a repeating alarm every 72 hours of type
 * RTC_WAKEUP. That alarm must fire an intent whose action ends with the scheduler's suffix and
 * whose flag extra is FLAG_ON. cancelRepeat must leave no alarm scheduled.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.content.Intent;

import com.tormelin.common.ActivityStack;
import com.tormelin.download.DownloadDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepeatNotificationSchedulerTest {

    @Test
    public void leavingTheAppSchedules72hAlarmAndReturningCancelsIt() {
        ActivityStack.getInstance().clear(); // the stack is process-wide: earlier tests' activities stay on it
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ActivityController<DownloadDialogActivity> c = Robolectric.buildActivity(DownloadDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadDialogActivity.class)).setup();
        c.get().finish();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // 72 × 3600 × 1000 = 259,200,000 ms, three days.
        assertEquals(72L * 3600 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The shadow of the alarm's PendingIntent gives back the intent it was made from.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(fired.getAction().endsWith(RepeatNotificationScheduler.REPEAT_ACTION_SUFFIX));
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(RepeatNotificationScheduler.FLAG_ON, fired.getIntExtra(RepeatNotificationScheduler.EXTRA_NOTIFICATION_FLAG, -1));
        RepeatNotificationScheduler.cancelRepeat();
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
