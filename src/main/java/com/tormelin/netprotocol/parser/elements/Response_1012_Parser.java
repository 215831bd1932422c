/*
 * Decodes a Response_1012 as one array of PandaAdvInfo, built by the factory's array parser and
 * stored in pandaAdvInfoList; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1012_Parser extends AbsProtocolParser<ProtocolData.Response_1012> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1012 protocol) {
        protocol.pandaAdvInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.PandaAdvInfo.class).parse(reader);
    }
}
