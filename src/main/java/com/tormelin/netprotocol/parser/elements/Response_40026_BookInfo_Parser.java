/*
 * Reads one 40026 book entry: an int book id followed by nine strings in fixed order.
 * Response_40026_Parser and Response_400261_Parser both read lists of this entry type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_40026_BookInfo_Parser extends AbsProtocolParser<ProtocolData.Response_40026_BookInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40026_BookInfo protocol) {
        protocol.bookId = reader.readInt();
        protocol.bookName = reader.readString();
        protocol.cName = reader.readString();
        protocol.chapterName = reader.readString();
        protocol.extMsg = reader.readString();
        protocol.firstChapterUrl = reader.readString();
        protocol.imgUrl = reader.readString();
        protocol.introduce = reader.readString();
        // isFull comes from readString, so it holds text rather than a boolean.
        protocol.isFull = reader.readString();
        protocol.readOnlineHref = reader.readString();
    }
}
