/*
 * Reads a 6799 response: two strings, a list of Response_6799_Form elements, then a Pagination
 * object whose class comes from BaseNdData rather than ProtocolData.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.BaseNdData;

public class Response_6799_Parser extends AbsProtocolParser<ProtocolData.Response_6799> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_6799 protocol) {
        protocol.replyNum = reader.readString();
        protocol.title = reader.readString();
        protocol.commentDataList = ProtocolParserFactory.createArrayParser(ProtocolData.Response_6799_Form.class).parse(reader);
        // Pagination is the last value read, after every form in the list.
        protocol.pagination = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
    }
}
