/*
 * Fills a ChargeItem_3707 from sixteen scalar reads covering coupon, display and pricing data. It
 * then reads a nested ChargeItemOther list, the same way ChargeBonus_Parser reads its
 * allItemIdList.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ChargeItem_3707_Parser extends AbsProtocolParser<ProtocolData.ChargeItem_3707> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItem_3707 protocol) {
        protocol.code = reader.readInt();
        protocol.couponExtIcon = reader.readString();
        protocol.couponId = reader.readInt();
        protocol.couponRemark = reader.readString();
        protocol.detail = reader.readString();
        protocol.extIcon = reader.readString();
        protocol.extStr = reader.readString();
        protocol.id = reader.readInt();
        // isDefault becomes true only when readBool returns 1.
        protocol.isDefault = reader.readBool() == 1;
        protocol.itemId = reader.readString();
        protocol.percentage = reader.readString();
        // price uses readInt64, while shopItemId below is a plain int.
        protocol.price = reader.readInt64();
        protocol.shopItemId = reader.readInt();
        protocol.shopPayType = reader.readString();
        protocol.tipStr = reader.readString();
        protocol.title = reader.readString();
        // The list is read after title, the last scalar, so it starts exactly where the scalar
        // fields end.
        protocol.allItemIdList = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader);
    }
}
