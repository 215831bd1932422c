/*
 * Decodes a style-44 portal item: tag link and tag name as strings, then tagStyle as an int, read
 * last so it follows both strings on the wire.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style44_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style44> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style44 protocol) {
        protocol.tagLink = reader.readString();
        protocol.tagName = reader.readString();
        protocol.tagStyle = reader.readInt();
    }
}
