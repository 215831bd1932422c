/*
 * Reads a RewardItem as two ints, reward then ticket. The stream fixes the order, so swapping the
 * lines would swap the two values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class RewardItem_Parser extends AbsProtocolParser<ProtocolData.RewardItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.RewardItem protocol) {
        protocol.reward = reader.readInt();
        protocol.ticket = reader.readInt();
    }
}
