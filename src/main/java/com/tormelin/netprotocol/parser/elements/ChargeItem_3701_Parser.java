/*
 * Fills a ChargeItem_3701 by alternating reads: amount int, extStr string, price int, tipStr
 * string. Here price is a 32-bit int, unlike the int64 price in ChargeItem_3707.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChargeItem_3701_Parser extends AbsProtocolParser<ProtocolData.ChargeItem_3701> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItem_3701 protocol) {
        protocol.amount = reader.readInt();
        protocol.extStr = reader.readString();
        protocol.price = reader.readInt();
        protocol.tipStr = reader.readString();
    }
}
