/*
 * Fills a ChargeBonus with five scalar fields read in order, then a list of ChargeItemOther
 * entries that the factory's array parser reads from the data that follows.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ChargeBonus_Parser extends AbsProtocolParser<ProtocolData.ChargeBonus> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeBonus protocol) {
        protocol.code = reader.readInt();
        protocol.id = reader.readInt();
        protocol.itemId = reader.readString();
        // price is read with readInt64, a wider read than the plain ints used for code and id.
        protocol.price = reader.readInt64();
        protocol.shopItem = reader.readString();
        protocol.allItemIdList = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader);
    }
}
