/*
 * Decodes a style-42 portal item as four strings in order: description, icon, tag colour and tag
 * name; tagColor stays text, with no colour conversion in this parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style42_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style42> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style42 protocol) {
        protocol.desc = reader.readString();
        protocol.icon = reader.readString();
        protocol.tagColor = reader.readString();
        protocol.tagName = reader.readString();
    }
}
