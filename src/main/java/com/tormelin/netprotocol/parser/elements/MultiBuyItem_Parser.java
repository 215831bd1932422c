/*
 * Decodes one multi-buy item by reading its download URL and then its item id as two consecutive
 * strings; swapping the reads would swap the values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class MultiBuyItem_Parser extends AbsProtocolParser<ProtocolData.MultiBuyItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.MultiBuyItem protocol) {
        protocol.downloadUrl = reader.readString();
        protocol.itemId = reader.readString();
    }
}
