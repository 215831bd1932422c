/*
 * Reads a 3903 response whose only content is a list of BookPushList elements, parsed by the
 * factory's array parser for that class and stored in bookPushShelf.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3903_Parser extends AbsProtocolParser<ProtocolData.Response_3903> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3903 protocol) {
        protocol.bookPushShelf = ProtocolParserFactory.createArrayParser(ProtocolData.BookPushList.class).parse(reader);
    }
}
