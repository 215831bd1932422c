package com.tormelin.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The interface ModeSetService hands to the screens bound to it (same process). */
public interface SettingService extends IInterface {

    void registerCallback(SettingServiceCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    /** Local binder of the service. */
    abstract class SettingServiceStub extends Binder implements SettingService {

        public static SettingService asInterface(IBinder binder) {
            return binder instanceof SettingService ? (SettingService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
