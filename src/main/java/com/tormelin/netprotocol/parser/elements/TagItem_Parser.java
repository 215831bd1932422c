/*
 * Reads a TagItem as three strings: tagAction, tagColor, tagName. Each readString advances the
 * reader, so reordering these lines would put values into the wrong fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class TagItem_Parser extends AbsProtocolParser<ProtocolData.TagItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.TagItem protocol) {
        protocol.tagAction = reader.readString();
        protocol.tagColor = reader.readString();
        protocol.tagName = reader.readString();
    }
}
