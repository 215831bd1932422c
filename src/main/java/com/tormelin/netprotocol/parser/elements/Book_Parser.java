/*
 * Fills a Book from five consecutive strings: ID, name, cover, introduction and link. Here bookId
 * stays a string, unlike the int bookId that BookBasicInfo_Parser reads.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Book_Parser extends AbsProtocolParser<ProtocolData.Book> {
    @Override
    public void parse(NetReader reader, ProtocolData.Book protocol) {
        protocol.bookId = reader.readString();
        protocol.bookName = reader.readString();
        protocol.cover = reader.readString();
        protocol.introduction = reader.readString();
        protocol.link = reader.readString();
    }
}
