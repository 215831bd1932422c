/*
 * Decodes a style-18 portal item as two strings, items then num; both are kept as raw text with no
 * conversion in this parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style18_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style18> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style18 protocol) {
        protocol.items = reader.readString();
        protocol.num = reader.readString();
    }
}
