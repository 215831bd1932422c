/*
 * Fills a Comment_Item, the entry type of BookComment_Book's comments list, with an int commentId
 * and an isParagraph value kept as a string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Comment_Item_Parser extends AbsProtocolParser<ProtocolData.Comment_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Comment_Item protocol) {
        protocol.commentId = reader.readInt();
        protocol.isParagraph = reader.readString();
    }
}
