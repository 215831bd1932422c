package com.tormelin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tormelin.setting.settingservice.ModeSetCallback;
import com.tormelin.setting.settingservice.SettingService;

/**
 * Connection of a list page to the power-save service: the page's callback is registered while
 * connected.
 */
public class ListActivityServiceConnection implements ServiceConnection {
    private final BaseListActivity host;

    public ListActivityServiceConnection(BaseListActivity host) {
        this.host = host;
    }

    /** The page's callback, read on connect: the page builds it after this connection. */
    protected ModeSetCallback observer() {
        return host.modeSetObserver;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        SettingService service = SettingService.SettingServiceStub.asInterface(binder);
        if (service != null) {
            try {
                service.registerCallback(observer());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
