/*
 * Reads a 3011 response whose only content is a list of MsgInfo elements, built by the factory's
 * array parser for that class and stored in msgList.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3011_Parser extends AbsProtocolParser<ProtocolData.Response_3011> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3011 protocol) {
        protocol.msgList = ProtocolParserFactory.createArrayParser(ProtocolData.MsgInfo.class).parse(reader);
    }
}
