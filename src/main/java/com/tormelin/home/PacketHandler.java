package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A red packet (gift money) arrived: the gift money page shows what it brought.
 */
public class PacketHandler {

    public static void handle(Activity activity, ProtocolData.PacketData packet) {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, GiftMoneyDetailsActivity.class));
        }
    }
}
