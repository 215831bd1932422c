package com.tormelin;

import android.app.Activity;
import android.os.IBinder;

import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.settingservice.ModeSetCallback;

/**
 * Re-applies the power-save settings to a list or tab page when the service reports a change.
 */
public class ListActivityModeSetCallback implements ModeSetCallback {
    private final Activity host;

    public ListActivityModeSetCallback(Activity host) {
        this.host = host;
    }

    @Override
    public void onSettingChanged() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SavePower.getInstance().applySetting(host);
            }
        });
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
