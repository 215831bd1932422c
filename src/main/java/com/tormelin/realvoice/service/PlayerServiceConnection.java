/*
 * Stores the binder delivered when the service connects and hands it out as a RealVoicePlayer when
 * it implements that interface.
 */
package com.tormelin.realvoice.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerServiceConnection implements ServiceConnection {

    IBinder binder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Returns null before onServiceConnected has run, and whenever the stored binder does not
     * implement RealVoicePlayer.
     */
    public RealVoicePlayer getPlayer() {
        if (binder instanceof RealVoicePlayer) {
            return (RealVoicePlayer) binder;
        }
        return null;
    }
}
