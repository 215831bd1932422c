/*
 * Decodes one style-16 child, which carries only a title string; it is the element type for the
 * child list read by the style-16 item parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style16_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style16_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style16_Child protocol) {
        protocol.title = reader.readString();
    }
}
