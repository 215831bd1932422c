/*
 * Reads a Style66Item as four strings in a row: tagColor, tagLink, tagName, tagTextColor. The
 * color values stay raw strings, and nothing here parses or checks them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Style66Item_Parser extends AbsProtocolParser<ProtocolData.Style66Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Style66Item protocol) {
        protocol.tagColor = reader.readString();
        protocol.tagLink = reader.readString();
        protocol.tagName = reader.readString();
        protocol.tagTextColor = reader.readString();
    }
}
