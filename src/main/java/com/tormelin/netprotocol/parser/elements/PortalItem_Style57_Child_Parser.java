/*
 * Decodes one style-57 child: an int channel, name and value strings, then a nested list of
 * name/value pairs.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style57_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style57_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style57_Child protocol) {
        protocol.channel = reader.readInt();
        protocol.name = reader.readString();
        protocol.value = reader.readString();
        // The nested list reuses the style-50 child type, so its entries share the name/value
        // layout of the selection columns.
        protocol.child = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style50_Child.class).parse(reader);
    }
}
