/*
 * Fills a JiFenTaskItem from two flags, an int id and a link string. Each flag is true only when
 * its readBool call returns exactly 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class JiFenTaskItem_Parser extends AbsProtocolParser<ProtocolData.JiFenTaskItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.JiFenTaskItem protocol) {
        protocol.hasFinished = reader.readBool() == 1;
        protocol.hasGetReward = reader.readBool() == 1;
        protocol.id = reader.readInt();
        protocol.link = reader.readString();
    }
}
