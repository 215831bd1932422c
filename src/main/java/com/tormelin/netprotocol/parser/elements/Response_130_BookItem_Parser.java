/*
 * Reads one Response_130_BookItem as six strings in alphabetical order of field name, from bookId
 * to star.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_130_BookItem_Parser extends AbsProtocolParser<ProtocolData.Response_130_BookItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_130_BookItem protocol) {
        // bookId is a string here, while the Response_1029 parser reads its bookId as an int.
        protocol.bookId = reader.readString();
        protocol.bookName = reader.readString();
        protocol.cateName = reader.readString();
        protocol.coverImg = reader.readString();
        protocol.intorduce = reader.readString();
        protocol.star = reader.readString();
    }
}
