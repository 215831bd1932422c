/*
 * Reads one item of a 3009 response: four strings in fixed order followed by a list of
 * Response_8002_Book elements. Response_3009_Parser builds its item list from this same item
 * class.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3009_Item_Parser extends AbsProtocolParser<ProtocolData.Response_3009_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3009_Item protocol) {
        protocol.id = reader.readString();
        protocol.imgUrl = reader.readString();
        protocol.linkUrl = reader.readString();
        protocol.title = reader.readString();
        // The book list uses the same element class that Response_40054_Parser reads for its
        // items.
        protocol.books = ProtocolParserFactory.createArrayParser(ProtocolData.Response_8002_Book.class).parse(reader);
    }
}
