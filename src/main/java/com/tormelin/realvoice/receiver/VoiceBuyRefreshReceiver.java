package com.tormelin.realvoice.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Tells open voice book screens that chapters of a book were bought. */
public class VoiceBuyRefreshReceiver {
    public static final String ACTION = "com.tormelin.realvoice.BOUGHT";
    public static final String EXTRA_BOOK_ID = "bookId";

    public static void send(Context context, String bookId) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_BOOK_ID, bookId));
    }
}
