/*
 * Reads four strings in fixed order into the centre, down and up button fields of a
 * PortalItem_Style6.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style6_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style6> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style6 protocol) {
        // Each read takes the next value from the reader, so the statement order must match the
        // order the sender wrote them; moving a line hands values to the wrong fields.
        protocol.centerButton = reader.readString();
        protocol.centerButtonAction = reader.readString();
        protocol.downButton = reader.readString();
        protocol.upButton = reader.readString();
    }
}
