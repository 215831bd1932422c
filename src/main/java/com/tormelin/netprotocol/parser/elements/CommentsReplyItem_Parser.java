/*
 * Fills a CommentsReplyItem, one entry of the replyList in DataItemList_Parser. It reads two
 * strings, an int score and two more strings, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CommentsReplyItem_Parser extends AbsProtocolParser<ProtocolData.CommentsReplyItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.CommentsReplyItem protocol) {
        protocol.content = reader.readString();
        protocol.replyHref = reader.readString();
        protocol.score = reader.readInt();
        protocol.toName = reader.readString();
        protocol.userName = reader.readString();
    }
}
