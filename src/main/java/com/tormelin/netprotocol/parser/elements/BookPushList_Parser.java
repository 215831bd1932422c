/*
 * Fills a BookPushList from a single string read, pushToShelf, so it consumes exactly one value
 * from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BookPushList_Parser extends AbsProtocolParser<ProtocolData.BookPushList> {
    @Override
    public void parse(NetReader reader, ProtocolData.BookPushList protocol) {
        protocol.pushToShelf = reader.readString();
    }
}
