/*
 * Decodes a style-60 portal item as three strings in wire order: book name, image source and
 * introduction, each stored unchanged in its capitalised field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style60_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style60> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style60 protocol) {
        protocol.BookName = reader.readString();
        protocol.ImgSrc = reader.readString();
        protocol.Introduction = reader.readString();
    }
}
