/*
 * Decodes a multi-buy response: an int download count followed by a list of multi-buy items.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class MultiBuyResponse_Parser extends AbsProtocolParser<ProtocolData.MultiBuyResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.MultiBuyResponse protocol) {
        protocol.downloadCount = reader.readInt();
        // The list is delegated to the factory's array parser built for MultiBuyItem, and is read
        // only after the count.
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.MultiBuyItem.class).parse(reader);
    }
}
