/*
 * Decodes a Response_20002_AdReadMode as one array of Response_20002_AdUnitItem, each element
 * carrying an int adType and a string unitId, stored in unitIds.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_AdReadMode_Parser extends AbsProtocolParser<ProtocolData.Response_20002_AdReadMode> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_AdReadMode protocol) {
        protocol.unitIds = ProtocolParserFactory.createArrayParser(ProtocolData.Response_20002_AdUnitItem.class).parse(reader);
    }
}
