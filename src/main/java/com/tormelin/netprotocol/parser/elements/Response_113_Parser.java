/*
 * Decodes a Response_113 as one array of Response_113_DownItem from the factory's array parser,
 * stored in DownList; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_113_Parser extends AbsProtocolParser<ProtocolData.Response_113> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_113 protocol) {
        protocol.DownList = ProtocolParserFactory.createArrayParser(ProtocolData.Response_113_DownItem.class).parse(reader);
    }
}
