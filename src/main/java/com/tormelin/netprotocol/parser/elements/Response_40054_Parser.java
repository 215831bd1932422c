/*
 * Reads a 40054 response whose only content is a list of Response_8002_Book elements, the same
 * element class Response_3009_Item_Parser reads for its books.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40054_Parser extends AbsProtocolParser<ProtocolData.Response_40054> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40054 protocol) {
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_8002_Book.class).parse(reader);
    }
}
