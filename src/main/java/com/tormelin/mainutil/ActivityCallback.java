package com.tormelin.mainutil;

import com.tormelin.netprotocol.ProtocolData;

/** A screen that shows the user's account data and refreshes when it arrives. */
public interface ActivityCallback {
    void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response);

    /** Told when a permission request of the screen has been answered; screens that care override it. */
    default void onPermissionHandled() {
    }
}
