/*
 * Reads a UserGiftInfo as a string img followed by an int num, in the order the stream delivers
 * them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class UserGiftInfo_Parser extends AbsProtocolParser<ProtocolData.UserGiftInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.UserGiftInfo protocol) {
        protocol.img = reader.readString();
        protocol.num = reader.readInt();
    }
}
