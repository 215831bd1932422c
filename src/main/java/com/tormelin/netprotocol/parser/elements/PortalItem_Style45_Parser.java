/*
 * Decodes a style-45 portal item as four consecutive strings: link, image, introduction and title.
 * There are no numeric or nested fields, so every read is a plain readString in wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style45_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style45> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style45 protocol) {
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        protocol.introduce = reader.readString();
        protocol.title = reader.readString();
    }
}
