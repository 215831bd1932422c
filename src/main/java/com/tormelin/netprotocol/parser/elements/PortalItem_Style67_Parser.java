/*
 * Decodes a PortalItem_Style67 by reading exactly one int from the reader into lineType, with no
 * other field consumed.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style67_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style67> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style67 protocol) {
        protocol.lineType = reader.readInt();
    }
}
