/*
 * Fills an ErrorType from a single int read into id, consuming one value from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ErrorType_Parser extends AbsProtocolParser<ProtocolData.ErrorType> {
    @Override
    public void parse(NetReader reader, ProtocolData.ErrorType protocol) {
        protocol.id = reader.readInt();
    }
}
