/*
 * Fills a CpGameInfo with channel, gameId, key and packageId. Only gameId is an int, so it must be
 * read second, between the channel and key strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CpGameInfo_Parser extends AbsProtocolParser<ProtocolData.CpGameInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.CpGameInfo protocol) {
        protocol.channel = reader.readString();
        protocol.gameId = reader.readInt();
        protocol.key = reader.readString();
        protocol.packageId = reader.readString();
    }
}
