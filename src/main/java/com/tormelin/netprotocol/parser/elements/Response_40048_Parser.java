/*
 * Reads a 40048 response: an award log string, a flag and a list of Response_40048_Items elements.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40048_Parser extends AbsProtocolParser<ProtocolData.Response_40048> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40048 protocol) {
        protocol.awardLog = reader.readString();
        // Only a read value of exactly 1 sets canLottery; 0 or any other number leaves it false.
        protocol.canLottery = reader.readBool() == 1;
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_40048_Items.class).parse(reader);
    }
}
