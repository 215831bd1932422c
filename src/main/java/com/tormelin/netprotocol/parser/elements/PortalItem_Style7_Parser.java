/*
 * Fills a PortalItem_Style7 with three strings followed by one int; the same type appears as the
 * element of controlList in the PortalItem_Style9 parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style7_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style7> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style7 protocol) {
        protocol.caption = reader.readString();
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        // mockType is the only numeric field here and comes last, so it is read with readInt after
        // the three strings.
        protocol.mockType = reader.readInt();
    }
}
