/*
 * Decodes a style-47 portal item as three strings: image URL, title and total, where total is kept
 * as text rather than parsed as a number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style47_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style47> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style47 protocol) {
        protocol.imgUrl = reader.readString();
        protocol.title = reader.readString();
        protocol.total = reader.readString();
    }
}
