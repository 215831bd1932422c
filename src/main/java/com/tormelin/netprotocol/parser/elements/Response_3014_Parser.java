/*
 * Reads a 3014 response as two strings, href then img; both share one type, so swapping the reads
 * would silently swap the values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_3014_Parser extends AbsProtocolParser<ProtocolData.Response_3014> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3014 protocol) {
        protocol.href = reader.readString();
        protocol.img = reader.readString();
    }
}
