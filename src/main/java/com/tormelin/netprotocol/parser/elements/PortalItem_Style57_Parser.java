/*
 * Decodes a style-57 portal item: an action string followed by two selection columns.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style57_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style57> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style57 protocol) {
        protocol.action = reader.readString();
        // The two columns use different element types: the first holds plain name/value pairs, the
        // second holds style-57 children, each with a channel and its own nested pair list.
        protocol.selectCol1 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style50_Child.class).parse(reader);
        protocol.selectCol2 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style57_Child.class).parse(reader);
    }
}
