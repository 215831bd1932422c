/*
 * Fills a BuyFullBookResponse by handing off to the factory's parser for Response_8002_Book. That
 * parser reads the nested book object from the same reader, and the result goes into the book
 * field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class BuyFullBookResponse_Parser extends AbsProtocolParser<ProtocolData.BuyFullBookResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.BuyFullBookResponse protocol) {
        protocol.book = ProtocolParserFactory.createParser(ProtocolData.Response_8002_Book.class).parse(reader);
    }
}
