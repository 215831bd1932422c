/*
 * Builds a display copy of a style 4 item. The server fields are copied in first, and then the
 * five marked display texts are derived from them.
 */
package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A style 4 (mixed book) item as shown: the server fields plus display texts with the search key
 * marked.
 */
public class PortalClientItem_style4 extends ProtocolData.PortalItem_Style4 {
    public String searchKey;
    public CharSequence title_;
    public CharSequence introduce_;
    public CharSequence author_;
    public CharSequence subTitle_;
    public CharSequence statInfo_;

    public PortalClientItem_style4(ProtocolData.PortalItem_Style4 item) {
        ProtocolData.getInstance().super();
        ClientItems.copy(item, this, ProtocolData.PortalItem_Style4.class);
        // With a null key, each display field is set to its raw text, because mark returns the
        // text unchanged when the key is empty.
        setsearchKey(null);
    }

    /**
     * Call this again whenever the key changes. The marked texts are rebuilt each time from the
     * copied server texts, so earlier marks do not build up.
     */
    public void setsearchKey(String key) {
        searchKey = key;
        title_ = ClientItems.mark(title, key);
        introduce_ = ClientItems.mark(introduce, key);
        author_ = ClientItems.mark(author, key);
        subTitle_ = ClientItems.mark(subTitle, key);
        statInfo_ = ClientItems.mark(statInfo, key);
    }
}
