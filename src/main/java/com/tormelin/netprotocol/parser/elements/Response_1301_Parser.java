/*
 * Decodes a Response_1301 as one array of LangInfo, built by the factory's array parser and stored
 * in langInfoList; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1301_Parser extends AbsProtocolParser<ProtocolData.Response_1301> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1301 protocol) {
        protocol.langInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.LangInfo.class).parse(reader);
    }
}
