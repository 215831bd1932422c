/*
 * Wraps a server style 20 item: the inner-class constructor runs on the shared ProtocolData
 * instance, then the declared fields are copied in.
 */
package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The client-side copy of a style 20 item.
 */
public class PortalClientItem_style20 extends ProtocolData.PortalItem_Style20 {
    public PortalClientItem_style20(ProtocolData.PortalItem_Style20 item) {
        ProtocolData.getInstance().super();
        ClientItems.copy(item, this, ProtocolData.PortalItem_Style20.class);
    }
}
