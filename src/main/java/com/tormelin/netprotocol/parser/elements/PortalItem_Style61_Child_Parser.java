/*
 * Decodes one style-61 child as a Name string followed by a Value string; like the style-50 child
 * it is a name/value pair, here with capitalised field names.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style61_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style61_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style61_Child protocol) {
        protocol.Name = reader.readString();
        protocol.Value = reader.readString();
    }
}
