/*
 * Reads a 40032 response: two strings, two ints, then one BookBasicInfo object, the same type
 * Response_3512_Parser reads last.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40032_Parser extends AbsProtocolParser<ProtocolData.Response_40032> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40032 protocol) {
        protocol.downloadUrl = reader.readString();
        protocol.msg = reader.readString();
        protocol.newCoin = reader.readInt();
        protocol.type = reader.readInt();
        // Parsed last, once the strings and ints before it are consumed.
        protocol.bookInfo = ProtocolParserFactory.createParser(ProtocolData.BookBasicInfo.class).parse(reader);
    }
}
