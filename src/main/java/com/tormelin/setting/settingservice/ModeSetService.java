package com.tormelin.setting.settingservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Bound by the screens while power saving is on. It keeps one callback and tells it whenever the
 * power settings change ({@link #notifySettingChanged}).
 */
public class ModeSetService extends Service {

    private SettingServiceCallback callback;

    private final SettingService.SettingServiceStub binder = new SettingService.SettingServiceStub() {
        @Override
        public void registerCallback(SettingServiceCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback() {
            callback = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifySettingChanged();
        return START_NOT_STICKY;
    }

    void notifySettingChanged() {
        if (callback != null) {
            try {
                callback.onSettingChanged();
            } catch (RemoteException e) {
                callback = null;
            }
        }
    }
}
