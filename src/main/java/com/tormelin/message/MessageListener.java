/*
 * Callback that receives custom push messages delivered through MessageAgent.init.
 */
package com.tormelin.message;

public interface MessageListener {
    void onMessage(PushMessage pushMessage);
}
