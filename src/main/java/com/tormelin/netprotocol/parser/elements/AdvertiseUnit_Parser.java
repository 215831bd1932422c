/*
 * Fills an AdvertiseUnit with two ints, a string and an int, in that order. The gdsId string sits
 * between the type ints and ratio, so the reads cannot be grouped by type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdvertiseUnit_Parser extends AbsProtocolParser<ProtocolData.AdvertiseUnit> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdvertiseUnit protocol) {
        protocol.adType = reader.readInt();
        protocol.adsdkType = reader.readInt();
        protocol.gdsId = reader.readString();
        protocol.ratio = reader.readInt();
    }
}
