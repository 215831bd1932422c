/*
 * Decodes a style-55 portal item as seven consecutive strings: button link and text, head frame
 * and head image URLs, VIP flag, subtitle and user name.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style55_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style55> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style55 protocol) {
        protocol.btnLink = reader.readString();
        protocol.btnText = reader.readString();
        protocol.headFrameUrl = reader.readString();
        protocol.headImgUrl = reader.readString();
        // isVip is read as a string here, whereas the style-10 parser reads its isVip as an int.
        protocol.isVip = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.userName = reader.readString();
    }
}
