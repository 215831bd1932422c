/*
 * Reads each battery broadcast it receives, sets SavePower to its low or normal state, then
 * re-applies the saving settings to the host page.
 */
package com.tormelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.tormelin.setting.power.SavePower;

/**
 * Battery level of a power-save list or tab page: below 20 % the saving settings get stronger.
 */
public class ListActivityBatteryReceiver extends BroadcastReceiver {
    private static final int LOW_PERCENT = 20;
    private final Activity host;

    public ListActivityBatteryReceiver(Activity host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing level gives -1, which counts as normal.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent: a level of 38 on a scale of 200 gives 19, below 20, so low; a zero
        // scale is never divided by.
        if (level >= 0 && scale > 0 && level * 100 / scale < LOW_PERCENT) {
            SavePower.getInstance().onBatteryLow();
        } else {
            SavePower.getInstance().onBatteryNormal();
        }
        SavePower.getInstance().applySetting(host);
    }
}
