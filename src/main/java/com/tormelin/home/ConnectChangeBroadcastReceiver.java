/*
 * On every connectivity broadcast, rereads the active network and stores in
 * ApplicationInit.isOnline whether it is connected. A missing service or no active network counts
 * as offline.
 */
package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.ApplicationInit;

/**
 * Keeps ApplicationInit.isOnline in step with the connectivity broadcasts.
 */
public class ConnectChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are not used; the state comes from the ConnectivityManager.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        ApplicationInit.isOnline = info != null && info.isConnected();
    }
}
