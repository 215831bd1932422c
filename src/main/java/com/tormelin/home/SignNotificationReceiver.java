package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.mainutil.tutil.AppUtil;

/**
 * Receives the sign-in reminder alarm and posts the notice while reminders are on.
 */
public class SignNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HomeHelper.ACTION_SIGN.equals(intent.getAction()) && AppUtil.needSignReminder()) {
            HomeHelper.showSignNotice();
        }
    }
}
