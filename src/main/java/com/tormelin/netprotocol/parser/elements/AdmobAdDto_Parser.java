/*
 * Reads a short ad descriptor: two ints, adShowType then adType, followed by the unitID string,
 * all taken from the reader in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobAdDto_Parser extends AbsProtocolParser<ProtocolData.AdmobAdDto> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdmobAdDto protocol) {
        protocol.adShowType = reader.readInt();
        protocol.adType = reader.readInt();
        protocol.unitID = reader.readString();
    }
}
