/*
 * Reads a 3701 response whose only content is a list of ChargeItem_3701 elements, parsed by the
 * factory's array parser for that class and stored in items.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3701_Parser extends AbsProtocolParser<ProtocolData.Response_3701> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3701 protocol) {
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItem_3701.class).parse(reader);
    }
}
