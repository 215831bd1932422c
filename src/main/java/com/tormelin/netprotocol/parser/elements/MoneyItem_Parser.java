/*
 * Fills a MoneyItem with isChoose and type as ints, read around two strings, itemId and money.
 * money is kept as text rather than parsed into a number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class MoneyItem_Parser extends AbsProtocolParser<ProtocolData.MoneyItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.MoneyItem protocol) {
        protocol.isChoose = reader.readInt();
        protocol.itemId = reader.readString();
        protocol.money = reader.readString();
        protocol.type = reader.readInt();
    }
}
