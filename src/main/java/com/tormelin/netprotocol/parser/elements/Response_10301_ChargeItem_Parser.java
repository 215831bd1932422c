/*
 * Reads one Response_10301_ChargeItem, an element of chargeItems in Response_10301, as eight
 * values in fixed order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_10301_ChargeItem_Parser extends AbsProtocolParser<ProtocolData.Response_10301_ChargeItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_10301_ChargeItem protocol) {
        // code, money and showCorner are read as ints and the other five as strings; shopItemId
        // comes before itemId, so the order is not alphabetical.
        protocol.code = reader.readInt();
        protocol.shopItemId = reader.readString();
        protocol.itemId = reader.readString();
        protocol.money = reader.readInt();
        protocol.needMoney = reader.readString();
        protocol.showCorner = reader.readInt();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
