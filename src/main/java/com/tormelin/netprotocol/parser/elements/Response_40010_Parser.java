/*
 * Reads a 40010 response: an int coin value, a user image string, then a list of RewardItem
 * elements.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40010_Parser extends AbsProtocolParser<ProtocolData.Response_40010> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40010 protocol) {
        protocol.coin = reader.readInt();
        protocol.uImg = reader.readString();
        // The list is read last, after the int and the string are consumed.
        protocol.rewards = ProtocolParserFactory.createArrayParser(ProtocolData.RewardItem.class).parse(reader);
    }
}
