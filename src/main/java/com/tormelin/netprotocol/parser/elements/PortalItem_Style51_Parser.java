/*
 * Decodes a style-51 portal item: button text and link, introduction, an int right-icon flag, jump
 * link, stat info, subtitle and title, followed by a list of image entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style51_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style51> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style51 protocol) {
        protocol.btnText = reader.readString();
        protocol.btnlink = reader.readString();
        protocol.introduce = reader.readString();
        protocol.isShowRightIcon = reader.readInt();
        protocol.jumpLink = reader.readString();
        protocol.statInfo = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
        // The image list is read last, after all eight scalar fields, with the array parser for
        // PortalItem_Style51_Img.
        protocol.imgs = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style51_Img.class).parse(reader);
    }
}
