/*
 * Fills a PortalItem_Style61 from the reader: one string for Action, then three arrays of
 * PortalItem_Style61_Child, each decoded by an array parser from the factory.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style61_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style61> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style61 protocol) {
        protocol.Action = reader.readString();
        // The three columns are read back to back with the same element type, so SelectCol1,
        // SelectCol2 and SelectCol3 take the arrays in stream order, and swapping these lines
        // would swap the columns.
        protocol.SelectCol1 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
        protocol.SelectCol2 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
        protocol.SelectCol3 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
    }
}
