/*
 * Reads a style-107 portal book entry from the network stream: id, name, image and link, in this
 * fixed wire order. Unlike style 118 it carries no tags, so tagItems is always null.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style107_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style107> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style107 protocol) {
        protocol.bookId = reader.readInt64();
        protocol.bookName = reader.readString();
        protocol.bookImg = reader.readString();
        protocol.bookHref = reader.readString();
        protocol.tagItems = null;
    }
}
