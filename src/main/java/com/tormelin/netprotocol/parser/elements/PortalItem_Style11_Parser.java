/*
 * Decodes a style-11 portal item, which consists only of its child list; the factory's array
 * parser reads the elements as PortalItem_Style11_Child, and nothing precedes the list on the
 * wire.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style11_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style11> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style11 protocol) {
        protocol.childList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style11_Child.class).parse(reader);
    }
}
