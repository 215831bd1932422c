/*
 * Reads a 3525 response as a list of AdInfo elements, a list of Book elements and a single
 * SignItem, in that order. Response_3503_Parser reads SignItem the same way.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3525_Parser extends AbsProtocolParser<ProtocolData.Response_3525> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3525 protocol) {
        protocol.adInfos = ProtocolParserFactory.createArrayParser(ProtocolData.AdInfo.class).parse(reader);
        protocol.books = ProtocolParserFactory.createArrayParser(ProtocolData.Book.class).parse(reader);
        // A single object rather than a list, so createParser is used here.
        protocol.signInfo = ProtocolParserFactory.createParser(ProtocolData.SignItem.class).parse(reader);
    }
}
