/*
 * Decodes a Response_12042 as one array of KeyValue, built by the factory's array parser and
 * stored in datas; no other field is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_12042_Parser extends AbsProtocolParser<ProtocolData.Response_12042> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_12042 protocol) {
        protocol.datas = ProtocolParserFactory.createArrayParser(ProtocolData.KeyValue.class).parse(reader);
    }
}
