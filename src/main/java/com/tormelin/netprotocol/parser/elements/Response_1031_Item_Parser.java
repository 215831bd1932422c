/*
 * Reads one Response_1031_Item, an element of items in Response_1031: three strings, a boolean,
 * then two more strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1031_Item_Parser extends AbsProtocolParser<ProtocolData.Response_1031_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1031_Item protocol) {
        protocol.actionUrl = reader.readString();
        protocol.buttonText = reader.readString();
        protocol.icon = reader.readString();
        // isActive is true only when readBool returns exactly 1; any other value, such as 0,
        // leaves it false.
        protocol.isActive = reader.readBool() == 1;
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
