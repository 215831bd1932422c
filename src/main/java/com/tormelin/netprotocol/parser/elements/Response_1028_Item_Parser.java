/*
 * Decodes one Response_1028_Item, an element of the items array in Response_1028: a coinDesc
 * string, a paymentType int, then time and title strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1028_Item_Parser extends AbsProtocolParser<ProtocolData.Response_1028_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1028_Item protocol) {
        protocol.coinDesc = reader.readString();
        protocol.paymentType = reader.readInt();
        protocol.time = reader.readString();
        protocol.title = reader.readString();
    }
}
