/*
 * Reads one boolean flag into hasRealName; readBool's result counts as true only when it equals 1,
 * so 0 or 2 both give false.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1023_Parser extends AbsProtocolParser<ProtocolData.Response_1023> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1023 protocol) {
        protocol.hasRealName = reader.readBool() == 1;
    }
}
