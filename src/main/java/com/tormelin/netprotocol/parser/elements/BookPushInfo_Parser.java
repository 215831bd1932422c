/*
 * Fills a BookPushInfo with the book ID as a string, followed by an int status read right after
 * it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BookPushInfo_Parser extends AbsProtocolParser<ProtocolData.BookPushInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.BookPushInfo protocol) {
        protocol.bookID = reader.readString();
        protocol.status = reader.readInt();
    }
}
