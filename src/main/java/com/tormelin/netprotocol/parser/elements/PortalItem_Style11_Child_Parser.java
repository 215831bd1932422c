/*
 * Decodes one style-11 child entry as three strings in order: length info, message info, ticket
 * info. It holds no nested lists, so it reads a flat run of fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style11_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style11_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style11_Child protocol) {
        protocol.lengthInfo = reader.readString();
        protocol.messageInfo = reader.readString();
        protocol.ticketInfo = reader.readString();
    }
}
