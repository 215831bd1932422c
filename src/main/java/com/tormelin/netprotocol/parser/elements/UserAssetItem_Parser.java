/*
 * Reads a UserAssetItem, which carries one string, url. The parser consumes exactly one string
 * from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class UserAssetItem_Parser extends AbsProtocolParser<ProtocolData.UserAssetItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.UserAssetItem protocol) {
        protocol.url = reader.readString();
    }
}
