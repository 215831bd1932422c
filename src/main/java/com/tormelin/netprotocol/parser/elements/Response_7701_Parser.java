/*
 * Reads a 7701 response: a count value kept as a string, then a message string, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_7701_Parser extends AbsProtocolParser<ProtocolData.Response_7701> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_7701 protocol) {
        protocol.actionNewCountString = reader.readString();
        protocol.message = reader.readString();
    }
}
