package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A style 82 (search result) item as shown, with the search key marked in its texts.
 */
public class PortalClientItem_style82 extends ProtocolData.PortalItem_Style82 {
    public CharSequence title_;
    public CharSequence introduce_;

    public PortalClientItem_style82(ProtocolData.PortalItem_Style82 item) {
        ProtocolData.getInstance().super();
        ClientItems.copy(item, this, ProtocolData.PortalItem_Style82.class);
        setsearchKey(null);
    }

    public void setsearchKey(String key) {
        title_ = ClientItems.mark(title, key);
        introduce_ = ClientItems.mark(introduce, key);
    }
}
