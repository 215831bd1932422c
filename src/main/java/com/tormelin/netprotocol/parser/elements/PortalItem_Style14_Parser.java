/*
 * Decodes a style-14 portal item as content and href strings followed by maxLength and minLength
 * ints; max is read before min, so those two reads must not be swapped.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style14_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style14> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style14 protocol) {
        protocol.content = reader.readString();
        protocol.href = reader.readString();
        protocol.maxLength = reader.readInt();
        protocol.minLength = reader.readInt();
    }
}
