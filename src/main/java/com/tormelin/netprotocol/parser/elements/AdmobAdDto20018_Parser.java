/*
 * Fills an AdmobAdDto20018 with ten values read from the reader in a fixed sequence of ints and
 * strings. Each read takes the next value, so the order of these assignments must match the layout
 * of the incoming data.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobAdDto20018_Parser extends AbsProtocolParser<ProtocolData.AdmobAdDto20018> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdmobAdDto20018 protocol) {
        protocol.adShowType = reader.readInt();
        protocol.adType = reader.readInt();
        protocol.currentWatchNum = reader.readInt();
        // Unlike the int reads around it, id is read as a string.
        protocol.id = reader.readString();
        protocol.maxWatchNum = reader.readInt();
        protocol.ndactionLink = reader.readString();
        protocol.showType = reader.readInt();
        protocol.titleFirstLine = reader.readString();
        protocol.titleSecondLine = reader.readString();
        protocol.unitID = reader.readString();
    }
}
