/*
 * Decodes a style-13 portal item: three int animation settings, then three strings for the left
 * text, left icon and right link.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style13_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style13> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style13 protocol) {
        // The three animation ints are read before any string; each read advances the reader, so
        // this order matches the wire layout.
        protocol.animateOneScreenTimer = reader.readInt();
        protocol.animateTimer = reader.readInt();
        protocol.animateType = reader.readInt();
        protocol.left = reader.readString();
        protocol.leftIcon = reader.readString();
        protocol.rightHref = reader.readString();
    }
}
