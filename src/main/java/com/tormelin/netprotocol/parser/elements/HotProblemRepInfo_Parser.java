/*
 * Fills a HotProblemRepInfo with a flag read first, true only when readBool returns 1, followed by
 * the name string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class HotProblemRepInfo_Parser extends AbsProtocolParser<ProtocolData.HotProblemRepInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.HotProblemRepInfo protocol) {
        protocol.isRedNotice = reader.readBool() == 1;
        protocol.name = reader.readString();
    }
}
