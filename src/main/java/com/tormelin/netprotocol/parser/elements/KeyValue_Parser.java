/*
 * Fills a KeyValue from two consecutive string reads, key first and value second. Swapping them
 * would silently exchange the pair.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class KeyValue_Parser extends AbsProtocolParser<ProtocolData.KeyValue> {
    @Override
    public void parse(NetReader reader, ProtocolData.KeyValue protocol) {
        protocol.key = reader.readString();
        protocol.value = reader.readString();
    }
}
