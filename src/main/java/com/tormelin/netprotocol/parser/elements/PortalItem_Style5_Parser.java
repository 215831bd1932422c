/*
 * Decodes a style-5 portal item: share link, link, inner HTML, introduction, an int maxRows,
 * subtitle, title and three voice fields, then a list of images.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style5_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style5> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style5 protocol) {
        protocol.ShareLink = reader.readString();
        protocol.href = reader.readString();
        protocol.innerHtml = reader.readString();
        protocol.introduce = reader.readString();
        // maxRows is the only int among the scalars; every other read here is a string.
        protocol.maxRows = reader.readInt();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
        protocol.voiceAddress = reader.readString();
        protocol.voiceLong = reader.readString();
        protocol.voiceTitle = reader.readString();
        // Read last with the style-5 image array parser, after all ten scalar fields have been
        // consumed.
        protocol.IntroceImg = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style5_Img.class).parse(reader);
    }
}
