package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The client-side copy of a style 9 (comment) item.
 */
public class PortalClientItem_Style9 extends ProtocolData.PortalItem_Style9 {
    public PortalClientItem_Style9(ProtocolData.PortalItem_Style9 item) {
        ProtocolData.getInstance().super();
        ClientItems.copy(item, this, ProtocolData.PortalItem_Style9.class);
    }
}
