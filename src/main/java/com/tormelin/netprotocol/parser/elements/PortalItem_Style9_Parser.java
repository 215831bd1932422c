/*
 * Reads a PortalItem_Style9 as a long run of scalar fields in alphabetical order of field name,
 * then two arrays: childList of PortalItem_Style9_Child and controlList of PortalItem_Style7. Each
 * read consumes the next value from the reader, so both the order and the choice of readInt or
 * readString at each position must match what the sender wrote. The two arrays are decoded by
 * element parsers obtained from the factory.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style9_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style9> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style9 protocol) {
        protocol.bookHref = reader.readString();
        protocol.chapterName = reader.readString();
        protocol.commentID = reader.readString();
        protocol.commentTitle = reader.readString();
        protocol.content = reader.readString();
        // Flag-like fields hasUpVote, isClub, isCommentDetail and isUp are read as ints, while
        // isVip is read as a string.
        protocol.hasUpVote = reader.readInt();
        protocol.headFrameUrl = reader.readString();
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        protocol.imgType = reader.readInt();
        protocol.isClub = reader.readInt();
        protocol.isCommentDetail = reader.readInt();
        protocol.isUp = reader.readInt();
        protocol.isVip = reader.readString();
        protocol.levelImgUrl = reader.readString();
        protocol.maxRows = reader.readInt();
        protocol.msgCount = reader.readString();
        protocol.replyHref = reader.readString();
        protocol.rewardCoin = reader.readString();
        protocol.rightInfo = reader.readString();
        protocol.score = reader.readInt();
        protocol.statInfo = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.supportList = reader.readString();
        protocol.toName = reader.readString();
        protocol.upCount = reader.readString();
        protocol.userName = reader.readString();
        protocol.userNameHref = reader.readString();
        // childList has to come before controlList, and both arrays follow every scalar field.
        protocol.childList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style9_Child.class).parse(reader);
        protocol.controlList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style7.class).parse(reader);
    }
}
