/*
 * Reads one 31002 item, which holds a single int, pIndex; the parser takes exactly one int from
 * the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_31002_Item_Parser extends AbsProtocolParser<ProtocolData.Response_31002_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_31002_Item protocol) {
        protocol.pIndex = reader.readInt();
    }
}
