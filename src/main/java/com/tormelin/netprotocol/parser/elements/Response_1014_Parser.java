/*
 * Decodes a Response_1014 as one array of BookPushInfo, built by the factory's array parser and
 * stored in bookPushInfoList; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1014_Parser extends AbsProtocolParser<ProtocolData.Response_1014> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1014 protocol) {
        protocol.bookPushInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.BookPushInfo.class).parse(reader);
    }
}
