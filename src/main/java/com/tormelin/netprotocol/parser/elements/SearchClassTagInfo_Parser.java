/*
 * Reads a SearchClassTagInfo as two strings in a row, icon then name_, taken from the reader in
 * the order the stream carries them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SearchClassTagInfo_Parser extends AbsProtocolParser<ProtocolData.SearchClassTagInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.SearchClassTagInfo protocol) {
        protocol.icon = reader.readString();
        protocol.name_ = reader.readString();
    }
}
