package com.tormelin.realvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Asks a playing voice book to stop, as a local broadcast to the player. */
public class RequestPlayStateReceiver extends BroadcastReceiver {
    private static final String ACTION_STOP = "com.tormelin.realvoice.STOP";
    private static final String EXTRA_ID = "id";
    private static RequestPlayStateReceiver registered;

    public interface StopListener {
        /** id is the voice book to stop, null for any. */
        void onStopRequested(String id);
    }

    private final StopListener listener;

    private RequestPlayStateReceiver(StopListener listener) {
        this.listener = listener;
    }

    public static synchronized void register(Context context, StopListener listener) {
        unregister(context);
        registered = new RequestPlayStateReceiver(listener);
        LocalBroadcastManager.getInstance(context).registerReceiver(registered, new IntentFilter(ACTION_STOP));
    }

    public static synchronized void unregister(Context context) {
        if (registered != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onStopRequested(intent.getStringExtra(EXTRA_ID));
    }

    /** Stops the voice book with this id if it is playing. */
    public static void requestStop(Context context, String id) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_STOP).putExtra(EXTRA_ID, id));
    }

    /** Stops whatever voice book is playing, as when the home screen comes back. */
    public static void request(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_STOP));
    }
}
