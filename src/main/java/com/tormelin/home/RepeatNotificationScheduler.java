/*
 * Schedules and cancels a repeating broadcast alarm, with action package name plus
 * REPEAT_ACTION_SUFFIX, that first fires one interval from now and then every interval. Both
 * methods build the same intent with request code 0. They differ only in the flag extra and the
 * PendingIntent flag. Cancelling also removes any posted notification with NOTIFICATION_ID.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class RepeatNotificationScheduler {
	public static final String REPEAT_ACTION_SUFFIX = ".RepeatNotificationReceiver.RepeatNotification";
	/**
	 * 72 × 3,600,000 = 259,200,000 ms (three days), which fits in int arithmetic before widening
	 * to long.
	 */
	public static final long REPEAT_INTERVAL_MS = 72 * 60 * 60 * 1000;// 单位毫秒
	public static final int NOTIFICATION_ID = 1236;
	public static final String EXTRA_NOTIFICATION_FLAG = "notification_flag";
	public static final int FLAG_ON = 1;
	public static final int FLAG_OFF = 0;

	public static void cancelRepeat(){

		// Uses the same action and request code as scheduleRepeat. AlarmManager matches alarms by
		// Intent.filterEquals, which ignores extras, so this still cancels an alarm scheduled with
		// FLAG_ON.
		String action = ApplicationInit.appContext.getPackageName() + REPEAT_ACTION_SUFFIX;
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_NOTIFICATION_FLAG, FLAG_OFF);
		Context context = ApplicationInit.appContext;
		// The tracking hooks receive exactly the arguments used for the broadcast lookup that
		// follows.
		PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(pending, context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pending);

		NotificationManager nm = (NotificationManager)ApplicationInit.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}

	public static void scheduleRepeat() {

		String action = ApplicationInit.appContext.getPackageName() + REPEAT_ACTION_SUFFIX;
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_NOTIFICATION_FLAG, FLAG_ON);
		Context context = ApplicationInit.appContext;
		PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_UPDATE_CURRENT keeps any existing PendingIntent and replaces its extras, so calling
		// this again does not add a second alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(pending, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
		try {
			// RTC_WAKEUP uses wall-clock time and wakes the device. Any exception from scheduling
			// is printed and swallowed, which leaves no alarm set.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REPEAT_INTERVAL_MS, REPEAT_INTERVAL_MS, pending);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
