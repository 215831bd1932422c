/*
 * Decodes a style-58 portal item as six consecutive strings: add-comment link and word, anchor,
 * book name, chapter number and cover. Fields keep their capitalised names, and ChapterNum is
 * text, not an int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style58_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style58> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style58 protocol) {
        protocol.AddCommentLink = reader.readString();
        protocol.AddCommentWord = reader.readString();
        protocol.Anchor = reader.readString();
        protocol.BookName = reader.readString();
        protocol.ChapterNum = reader.readString();
        protocol.Cover = reader.readString();
    }
}
