/*
 * Reads a 400261 response as a list of Response_40026_BookInfo elements, the class
 * Response_40026_BookInfo_Parser fills and that Response_40026_Parser also reads as a list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_400261_Parser extends AbsProtocolParser<ProtocolData.Response_400261> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_400261 protocol) {
        protocol.books = ProtocolParserFactory.createArrayParser(ProtocolData.Response_40026_BookInfo.class).parse(reader);
    }
}
