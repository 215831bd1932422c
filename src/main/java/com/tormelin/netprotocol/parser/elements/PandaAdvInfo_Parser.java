/*
 * Decodes ad info in this wire order: begin time string, int duration, end time string, link,
 * image source, and an int full-screen flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PandaAdvInfo_Parser extends AbsProtocolParser<ProtocolData.PandaAdvInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.PandaAdvInfo protocol) {
        protocol.beginTime = reader.readString();
        protocol.duration = reader.readInt();
        protocol.endTime = reader.readString();
        protocol.href = reader.readString();
        protocol.imgSrc = reader.readString();
        // Kept as a raw int, not converted to a boolean, so any value the server sends is
        // preserved.
        protocol.isFllScreen = reader.readInt();
    }
}
