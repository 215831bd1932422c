/*
 * Decodes a style-56 portal item as four strings in wire order: icon, subtitle, title and URL.
 * Reordering these reads would assign each value to the wrong field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style56_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style56> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style56 protocol) {
        protocol.icon = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
        protocol.url = reader.readString();
    }
}
