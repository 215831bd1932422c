package com.tormelin;

import com.tormelin.message.MessageListener;
import com.tormelin.message.PushMessage;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sdkpush.PushMessageManager;

/**
 * Passes each push payload (a MsgInfo json) to the push message manager.
 */
public class InitListener implements MessageListener {

    @Override
    public void onMessage(PushMessage pushMessage) {
        ProtocolData.MsgInfo info = PushMessageManager.parseMsgInfo(pushMessage.custom);
        if (info != null) {
            PushMessageManager.getInstance(ApplicationInit.appContext).onMessageReceived(info, pushMessage.title);
        }
    }
}
