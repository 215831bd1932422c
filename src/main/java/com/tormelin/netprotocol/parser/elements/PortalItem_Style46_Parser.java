/*
 * Decodes a style-46 portal item as four consecutive strings: left image, right image, subtitle
 * and title; all are kept as text and read in exactly this order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style46_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style46> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style46 protocol) {
        protocol.leftImg = reader.readString();
        protocol.rightImg = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
