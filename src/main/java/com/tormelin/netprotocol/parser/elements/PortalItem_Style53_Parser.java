/*
 * Decodes a style-53 portal item as six strings: action URL, chapter number, image URL, intro,
 * play total and title; chapterNum and playTotal stay text with no numeric parsing, read in this
 * exact order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style53_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style53> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style53 protocol) {
        protocol.actionUrl = reader.readString();
        protocol.chapterNum = reader.readString();
        protocol.imgUrl = reader.readString();
        protocol.intro = reader.readString();
        protocol.playTotal = reader.readString();
        protocol.title = reader.readString();
    }
}
