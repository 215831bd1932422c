/*
 * Fills a BookBasicInfo from nine sequential reads that mix strings and ints. Each value is taken
 * from the reader's current position, so the order here fixes the expected layout.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BookBasicInfo_Parser extends AbsProtocolParser<ProtocolData.BookBasicInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.BookBasicInfo protocol) {
        protocol.authorName = reader.readString();
        protocol.bookDoType = reader.readInt();
        // Here bookId arrives as an int, while Book_Parser reads its bookId as a string.
        protocol.bookId = reader.readInt();
        protocol.bookName = reader.readString();
        protocol.chapterNum = reader.readInt();
        protocol.imgUrl = reader.readString();
        protocol.introduce = reader.readString();
        protocol.readOnlineHref = reader.readString();
        protocol.updatetime = reader.readString();
    }
}
