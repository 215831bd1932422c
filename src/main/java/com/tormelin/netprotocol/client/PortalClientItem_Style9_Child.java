package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A reply written on this device, shown in a comment list before the server returns it.
 */
public class PortalClientItem_Style9_Child extends ProtocolData.PortalItem_Style9_Child {
    /**
     * Makes the reply act like a server reply: its link is its reply action.
     */
    public void turn() {
        if (href == null) {
            href = replyHref;
        }
    }
}
