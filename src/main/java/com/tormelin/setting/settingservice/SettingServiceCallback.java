package com.tormelin.setting.settingservice;

import android.os.IInterface;
import android.os.RemoteException;

/** Told by the setting service when the power settings have changed. */
public interface SettingServiceCallback extends IInterface {

    void onSettingChanged() throws RemoteException;
}
