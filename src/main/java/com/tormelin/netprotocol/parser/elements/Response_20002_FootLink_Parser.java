/*
 * Reads one Response_20002_FootLink, an element of footLinks in Response_20002_AmountNotEnough, as
 * the single string linkUrl.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_20002_FootLink_Parser extends AbsProtocolParser<ProtocolData.Response_20002_FootLink> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_FootLink protocol) {
        protocol.linkUrl = reader.readString();
    }
}
