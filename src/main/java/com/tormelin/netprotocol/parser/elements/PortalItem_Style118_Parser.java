/*
 * Reads a style-118 portal book entry from the network stream in fixed wire order: id, name, image
 * and link, then a tag array from the factory's array parser, then two hot-icon strings. Each read
 * consumes the stream, so reordering lines breaks every later field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style118_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style118> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style118 protocol) {
        protocol.bookId = reader.readInt64();
        protocol.bookName = reader.readString();
        protocol.bookImg = reader.readString();
        protocol.bookHref = reader.readString();
        protocol.tagItems =  ProtocolParserFactory.createArrayParser(ProtocolData.Tag.class).parse(reader);
        protocol.hotIcon = reader.readString();
        protocol.hotBlackIcon = reader.readString();

    }
}
