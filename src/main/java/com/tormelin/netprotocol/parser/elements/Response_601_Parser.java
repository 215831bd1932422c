/*
 * Reads a 601 response holding one flag, which is true only when the read value is exactly 1 and
 * false for 0 or any other number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_601_Parser extends AbsProtocolParser<ProtocolData.Response_601> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_601 protocol) {
        protocol.isHideGoogle = reader.readBool() == 1;
    }
}
