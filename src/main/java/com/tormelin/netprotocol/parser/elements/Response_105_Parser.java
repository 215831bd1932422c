/*
 * Decodes a Response_105 as one array of TagItem, read through the factory's array parser into
 * tagNameList; no other value is consumed.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_105_Parser extends AbsProtocolParser<ProtocolData.Response_105> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_105 protocol) {
        protocol.tagNameList = ProtocolParserFactory.createArrayParser(ProtocolData.TagItem.class).parse(reader);
    }
}
