/*
 * Fills a Response_8002_Book with five strings read one after another. Each readString call
 * consumes the next value, so the order of these lines must match the order the stream carries
 * them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_8002_Book_Parser extends AbsProtocolParser<ProtocolData.Response_8002_Book> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_8002_Book protocol) {
        protocol.authComment = reader.readString();
        protocol.bookId = reader.readString();
        protocol.bookName = reader.readString();
        protocol.imgUrl = reader.readString();
        protocol.readOnlineHref = reader.readString();
    }
}
