/*
 * Decodes a PortalItem_Style82: four strings, then an array of SearchClassTagInfo records and an
 * array of plain strings, all in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style82_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style82> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style82 protocol) {
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        protocol.title = reader.readString();
        protocol.introduce = reader.readString();
        protocol.subInfo = ProtocolParserFactory.createArrayParser(ProtocolData.SearchClassTagInfo.class).parse(reader);
        // bookOtherInfo here is an array of String, unlike PortalItem_Style8, where a field of the
        // same name is read as one string.
        protocol.bookOtherInfo = ProtocolParserFactory.createArrayParser(String.class).parse(reader);
    }
}
