/*
 * Decodes a style-10 portal item, ten fields read back to back from one reader: mostly strings,
 * with heroAreaType and isVip as ints.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style10_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style10> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style10 protocol) {
        protocol.headFrameUrl = reader.readString();
        protocol.heroAreaType = reader.readInt();
        protocol.heroLevelImg = reader.readString();
        protocol.heroStar = reader.readString();
        protocol.img = reader.readString();
        // Read with readInt between string reads; using the wrong reader method here would
        // misalign every field after it.
        protocol.isVip = reader.readInt();
        protocol.rightInfo = reader.readString();
        protocol.statInfo = reader.readString();
        protocol.userAccount = reader.readString();
        protocol.userNameHref = reader.readString();
    }
}
