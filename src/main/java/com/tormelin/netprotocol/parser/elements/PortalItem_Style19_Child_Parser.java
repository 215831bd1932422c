/*
 * Decodes one style-19 child: an action URL string followed by two ints, newCount and type, read
 * in that order; it is the element type of the style-19 item list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style19_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style19_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style19_Child protocol) {
        protocol.actionUrl = reader.readString();
        protocol.newCount = reader.readInt();
        protocol.type = reader.readInt();
    }
}
