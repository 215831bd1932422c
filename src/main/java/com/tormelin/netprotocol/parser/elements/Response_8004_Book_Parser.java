/*
 * Fills a Response_8004_Book with an int and two strings, in stream order. Here bookId is read
 * with readInt, while the 8002 parser reads its bookId as a string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_8004_Book_Parser extends AbsProtocolParser<ProtocolData.Response_8004_Book> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_8004_Book protocol) {
        protocol.bookId = reader.readInt();
        protocol.bookName = reader.readString();
        protocol.readOnlineHref = reader.readString();
    }
}
