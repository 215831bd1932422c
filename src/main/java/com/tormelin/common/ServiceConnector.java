package com.tormelin.common;

import android.app.Service;
import android.content.Context;
import android.content.ServiceConnection;

/** Keeps one screen's binding to a local service. */
public class ServiceConnector {
    private final Context context;
    private final Class<? extends Service> service;
    private ServiceConnection connection;

    public ServiceConnector(Context context, Class<? extends Service> service) {
        this.context = context.getApplicationContext();
        this.service = service;
    }

    /** Starts the service if needed and binds the connection, replacing an earlier one. */
    public void bind(ServiceConnection c) {
        unbind();
        connection = c;
        ServiceBinder.getInstance().bindService(context, service, null, c, Context.BIND_AUTO_CREATE, true);
    }

    public void unbind() {
        if (connection != null) {
            ServiceBinder.getInstance().unbindService(context, service, connection, false);
            connection = null;
        }
    }
}
