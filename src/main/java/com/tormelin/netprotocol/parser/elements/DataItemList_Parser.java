/*
 * Fills a DataItemList, a comment entry with author, vote and display data. It reads nineteen
 * scalar values and then a nested list of CommentsReplyItem replies. All reads share one reader
 * and run in a fixed order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class DataItemList_Parser extends AbsProtocolParser<ProtocolData.DataItemList> {
    @Override
    public void parse(NetReader reader, ProtocolData.DataItemList protocol) {
        protocol.chapterName = reader.readString();
        protocol.commentID = reader.readString();
        protocol.commentTitle = reader.readString();
        protocol.content = reader.readString();
        protocol.hasUpVote = reader.readInt();
        protocol.headFrameUrl = reader.readString();
        protocol.img = reader.readString();
        // isParagraph is an int here, while Comment_Item_Parser reads a field of the same name as
        // a string.
        protocol.isParagraph = reader.readInt();
        protocol.isUp = reader.readInt();
        // isVip is a string, and so are msgCount and upCount below, so none of them is converted
        // to a number or boolean.
        protocol.isVip = reader.readString();
        protocol.levelImgUrl = reader.readString();
        protocol.msgCount = reader.readString();
        protocol.score = reader.readInt();
        protocol.statInfo = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.supportList = reader.readString();
        protocol.upCount = reader.readString();
        protocol.userName = reader.readString();
        protocol.userNameHref = reader.readString();
        // The reply list comes last, after userNameHref, so it begins where the scalar fields end.
        protocol.replyList = ProtocolParserFactory.createArrayParser(ProtocolData.CommentsReplyItem.class).parse(reader);
    }
}
