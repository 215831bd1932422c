package com.tormelin.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

/** Binds connections to the app's local services. */
public class ServiceBinder {
    private static final ServiceBinder instance = new ServiceBinder();

    public static ServiceBinder getInstance() {
        return instance;
    }

    /**
     * Binds the connection to the service with the bind flags; when start is set the service is also
     * started, so it outlives the binding. extras, if any, go with the intent.
     */
    public boolean bindService(Context context, Class<? extends Service> service, Bundle extras,
                               ServiceConnection connection, int flags, boolean start) {
        Intent intent = new Intent(context, service);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (start) {
            context.startService(intent);
        }
        return context.bindService(intent, connection, flags);
    }

    /** Unbinds the connection; when stop is set the service is stopped as well. */
    public void unbindService(Context context, Class<? extends Service> service, ServiceConnection connection,
                              boolean stop) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // The connection was not bound.
        }
        if (stop) {
            context.stopService(new Intent(context, service));
        }
    }
}
