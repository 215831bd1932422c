/*
 * Reads a WelcomeWordResponse: customerServiceWord, then the isOnCustomerService flag, then word.
 * The flag sits between the two strings on the stream and is true only for a raw 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class WelcomeWordResponse_Parser extends AbsProtocolParser<ProtocolData.WelcomeWordResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.WelcomeWordResponse protocol) {
        protocol.customerServiceWord = reader.readString();
        protocol.isOnCustomerService = reader.readBool() == 1;
        protocol.word = reader.readString();
    }
}
