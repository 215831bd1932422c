/*
 * Reads a 3009 response as a list of Response_3009_Item elements, the class
 * Response_3009_Item_Parser fills, followed by a single ShelfAdInfo object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3009_Parser extends AbsProtocolParser<ProtocolData.Response_3009> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3009 protocol) {
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_3009_Item.class).parse(reader);
        // A single object rather than a list, so createParser is used, and it is read only after
        // the whole item list.
        protocol.shelfAdInfo = ProtocolParserFactory.createParser(ProtocolData.ShelfAdInfo.class).parse(reader);
    }
}
