/*
 * Decodes a Response_124 as one array of BookComment_Book in myComent, the same layout as
 * Response_121 without the trailing UserInfo object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_124_Parser extends AbsProtocolParser<ProtocolData.Response_124> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_124 protocol) {
        protocol.myComent = ProtocolParserFactory.createArrayParser(ProtocolData.BookComment_Book.class).parse(reader);
    }
}
