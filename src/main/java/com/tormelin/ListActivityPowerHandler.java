package com.tormelin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.setting.power.SavePower;

/**
 * Applies the power-save settings to a list or tab page when asked (SavePower.MSG_START).
 */
public class ListActivityPowerHandler extends Handler {
    private final Activity host;

    public ListActivityPowerHandler(Activity host) {
        super(Looper.getMainLooper());
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SavePower.MSG_START) {
            SavePower.getInstance().applySetting(host);
        }
    }
}
