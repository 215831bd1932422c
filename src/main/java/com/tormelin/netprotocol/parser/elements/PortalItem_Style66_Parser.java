/*
 * Reads a single array of Style66Item through the factory's array parser and stores it in list;
 * nothing else is consumed from the reader for this item.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style66_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style66> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style66 protocol) {
        protocol.list = ProtocolParserFactory.createArrayParser(ProtocolData.Style66Item.class).parse(reader);
    }
}
