/*
 * Decodes a style-17 portal item as six strings in order: chapter id, content, extended title,
 * up-vote flag, subtitle, title.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style17_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style17> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style17 protocol) {
        protocol.chapterID = reader.readString();
        protocol.content = reader.readString();
        protocol.extendTitle = reader.readString();
        // hasUpVote is read as a string, not an int or bool, so callers must interpret its text.
        protocol.hasUpVote = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
