/*
 * Fills a ChargeItem_3703 from fourteen sequential reads that interleave strings, ints and one
 * flag. Moving any single read would misassign every value after it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChargeItem_3703_Parser extends AbsProtocolParser<ProtocolData.ChargeItem_3703> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItem_3703 protocol) {
        protocol.detail = reader.readString();
        protocol.extStr = reader.readString();
        protocol.id = reader.readInt();
        // isDfault is true only for a read value of exactly 1.
        protocol.isDfault = reader.readBool() == 1;
        protocol.itemId = reader.readString();
        protocol.oldItemId = reader.readString();
        // In this item type price is a string, unlike the numeric prices of ChargeItem_3701 and
        // ChargeItem_3707.
        protocol.price = reader.readString();
        protocol.remark = reader.readString();
        protocol.shopItemId = reader.readInt();
        protocol.shopItemType = reader.readInt();
        protocol.shopPayType = reader.readInt();
        protocol.tipColor = reader.readString();
        protocol.tipStr = reader.readString();
        protocol.title = reader.readString();
    }
}
