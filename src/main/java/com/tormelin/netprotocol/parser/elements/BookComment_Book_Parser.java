/*
 * Fills a BookComment_Book whose only content is a list of Comment_Item entries. The factory's
 * array parser reads that list from the same reader and returns it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class BookComment_Book_Parser extends AbsProtocolParser<ProtocolData.BookComment_Book> {
    @Override
    public void parse(NetReader reader, ProtocolData.BookComment_Book protocol) {
        protocol.comments = ProtocolParserFactory.createArrayParser(ProtocolData.Comment_Item.class).parse(reader);
    }
}
