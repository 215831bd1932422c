/*
 * Reads a 6011 response: the vipDeviceGuid string, then a list of Response_6011_Item elements, the
 * class Response_6011_Item_Parser fills with per-device fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_6011_Parser extends AbsProtocolParser<ProtocolData.Response_6011> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_6011 protocol) {
        protocol.vipDeviceGuid = reader.readString();
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_6011_Item.class).parse(reader);
    }
}
