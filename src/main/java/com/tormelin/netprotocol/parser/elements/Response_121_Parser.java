/*
 * Decodes a Response_121: an array of BookComment_Book into myComent, then one UserInfo object
 * into uInfo.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_121_Parser extends AbsProtocolParser<ProtocolData.Response_121> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_121 protocol) {
        protocol.myComent = ProtocolParserFactory.createArrayParser(ProtocolData.BookComment_Book.class).parse(reader);
        // uInfo is a single object from createParser, read after the comment array.
        protocol.uInfo = ProtocolParserFactory.createParser(ProtocolData.UserInfo.class).parse(reader);
    }
}
