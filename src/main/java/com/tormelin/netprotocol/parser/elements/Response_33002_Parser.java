/*
 * Reads a 33002 response made of one string, cfgId; this parser sets no other field of the
 * response.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_33002_Parser extends AbsProtocolParser<ProtocolData.Response_33002> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_33002 protocol) {
        protocol.cfgId = reader.readString();
    }
}
