/*
 * Decodes a style-1 portal item: nine fields read back to back, mixing ints, strings and one
 * boolean.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style1_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style1> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style1 protocol) {
        protocol.canNotChange = reader.readInt();
        protocol.gdsId = reader.readString();
        protocol.gdsType = reader.readInt();
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        // readBool's result is compared with 1, so only exactly 1 gives true; 0, or any other
        // value such as 2, gives false.
        protocol.isShowBar = reader.readBool() == 1;
        protocol.refresh = reader.readInt();
        protocol.timer = reader.readInt();
        protocol.title = reader.readString();
    }
}
