/*
 * Decodes a style-19 portal item whose only content is its list of children, read by the factory's
 * array parser for PortalItem_Style19_Child; nothing is read before or after it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style19_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style19> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style19 protocol) {
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style19_Child.class).parse(reader);
    }
}
