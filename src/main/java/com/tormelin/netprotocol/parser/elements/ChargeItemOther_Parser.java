/*
 * Fills a ChargeItemOther, the entry type of the allItemIdList lists in ChargeBonus_Parser and
 * ChargeItem_3707_Parser, from two ints and four strings read in sequence.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChargeItemOther_Parser extends AbsProtocolParser<ProtocolData.ChargeItemOther> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItemOther protocol) {
        protocol.code = reader.readInt();
        protocol.extStr = reader.readString();
        protocol.id = reader.readInt();
        protocol.itemId = reader.readString();
        // percentage arrives as a string, not as a number.
        protocol.percentage = reader.readString();
        protocol.shopPayType = reader.readString();
    }
}
