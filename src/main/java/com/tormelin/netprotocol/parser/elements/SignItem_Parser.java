/*
 * Reads a SignItem as two flags followed by an int count.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SignItem_Parser extends AbsProtocolParser<ProtocolData.SignItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.SignItem protocol) {
        // Each flag is true only when its raw value equals 1. Any other value, 0 included, reads
        // as false.
        protocol.isSigned = reader.readBool() == 1;
        protocol.isTaskFinish = reader.readBool() == 1;
        protocol.num = reader.readInt();
    }
}
