/*
 * Reads a Video3TaskDetail: an int getJiFen, two flags, then the string id.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Video3TaskDetail_Parser extends AbsProtocolParser<ProtocolData.Video3TaskDetail> {
    @Override
    public void parse(NetReader reader, ProtocolData.Video3TaskDetail protocol) {
        protocol.getJiFen = reader.readInt();
        // Both flags are true only for a raw value of exactly 1. The id string comes last on the
        // stream.
        protocol.hasFinished = reader.readBool() == 1;
        protocol.hasGetReward = reader.readBool() == 1;
        protocol.id = reader.readString();
    }
}
