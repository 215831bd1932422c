/*
 * Reads a TopicQuickResponse, whose only content is an array of strings. The factory's array
 * parser for String decodes it, consuming all of this element's data.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class TopicQuickResponse_Parser extends AbsProtocolParser<ProtocolData.TopicQuickResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.TopicQuickResponse protocol) {
        protocol.topics = ProtocolParserFactory.createArrayParser(String.class).parse(reader);
    }
}
