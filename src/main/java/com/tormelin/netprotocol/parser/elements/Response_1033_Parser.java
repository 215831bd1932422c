/*
 * Reads two strings into a Response_1033, rewardChapterIds then rewardType; both stay strings,
 * with no splitting or numeric conversion done here.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1033_Parser extends AbsProtocolParser<ProtocolData.Response_1033> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1033 protocol) {
        protocol.rewardChapterIds = reader.readString();
        protocol.rewardType = reader.readString();
    }
}
