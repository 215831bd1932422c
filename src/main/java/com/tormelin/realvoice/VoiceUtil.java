package com.tormelin.realvoice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.tormelin.ApplicationInit;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;

/** Network and playback helpers for voice books. */
public class VoiceUtil {

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Stops the voice book if it plays; with all, whatever voice book plays. */
    public static void stopPlayback(String bookId, boolean all) {
        RequestPlayStateReceiver.requestStop(ApplicationInit.appContext, all ? null : bookId);
    }
}
