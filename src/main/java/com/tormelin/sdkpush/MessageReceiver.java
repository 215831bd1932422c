/*
 * Callback for listeners that get each push message and its after-login flag.
 */
package com.tormelin.sdkpush;

import com.tormelin.netprotocol.ProtocolData;

public interface MessageReceiver {
    public void onNewMessageReceive(ProtocolData.MsgInfo info, boolean afterLogin);
}
