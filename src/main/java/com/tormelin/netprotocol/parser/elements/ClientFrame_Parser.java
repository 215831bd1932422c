/*
 * Fills a ClientFrame whose only field is a list of ClientFrameTab entries. The factory's array
 * parser reads the whole list from the reader and returns it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ClientFrame_Parser extends AbsProtocolParser<ProtocolData.ClientFrame> {
    @Override
    public void parse(NetReader reader, ProtocolData.ClientFrame protocol) {
        protocol.frameTabList = ProtocolParserFactory.createArrayParser(ProtocolData.ClientFrameTab.class).parse(reader);
    }
}
