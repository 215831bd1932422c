/*
 * Decodes a Response_1029 by reading a single int into bookId; the Response_130_BookItem parser,
 * by contrast, reads its bookId as a string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1029_Parser extends AbsProtocolParser<ProtocolData.Response_1029> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1029 protocol) {
        protocol.bookId = reader.readInt();
    }
}
