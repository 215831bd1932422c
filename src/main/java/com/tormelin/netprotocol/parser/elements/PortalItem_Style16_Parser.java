/*
 * Decodes a style-16 portal item: an int record count, then the child list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style16_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style16> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style16 protocol) {
        // recordCount is read separately from the list, so it holds whatever the server sends and
        // is not checked against the number of children parsed.
        protocol.recordCount = reader.readInt();
        protocol.childList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style16_Child.class).parse(reader);
    }
}
