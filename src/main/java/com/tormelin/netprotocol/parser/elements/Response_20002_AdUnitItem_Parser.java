/*
 * Reads one Response_20002_AdUnitItem, an element of unitIds in Response_20002_AdReadMode: the int
 * adType first, then the string unitId.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_20002_AdUnitItem_Parser extends AbsProtocolParser<ProtocolData.Response_20002_AdUnitItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_AdUnitItem protocol) {
        protocol.adType = reader.readInt();
        protocol.unitId = reader.readString();
    }
}
