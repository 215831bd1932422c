/*
 * Reads a SearchEndEnter as two strings, iconUrl then ndAction. Each readString call advances the
 * reader, so the field order must follow the stream.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SearchEndEnter_Parser extends AbsProtocolParser<ProtocolData.SearchEndEnter> {
    @Override
    public void parse(NetReader reader, ProtocolData.SearchEndEnter protocol) {
        protocol.iconUrl = reader.readString();
        protocol.ndAction = reader.readString();
    }
}
