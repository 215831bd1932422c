/*
 * Reads a 3505 response holding a single int, stored in jiFen; nothing else is taken from the
 * reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_3505_Parser extends AbsProtocolParser<ProtocolData.Response_3505> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3505 protocol) {
        protocol.jiFen = reader.readInt();
    }
}
