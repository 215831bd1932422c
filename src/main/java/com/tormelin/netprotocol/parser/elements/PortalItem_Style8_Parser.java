/*
 * Reads a PortalItem_Style8 as seventeen scalar fields in alphabetical order of field name,
 * followed by two nested single objects, a BonusCardLabelInfo and a VipLabelInfo, each decoded by
 * a parser from the factory. The values are taken from the reader strictly in statement order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style8_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style8> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style8 protocol) {
        protocol.bookOtherInfo = reader.readString();
        protocol.collectAction = reader.readString();
        protocol.collectNum = reader.readString();
        protocol.eggNum = reader.readString();
        protocol.flowerNum = reader.readString();
        // hasCollect is the only int among the scalars; hasEgg and hasFlower beside it are read as
        // strings, so each position has to keep the read method shown here.
        protocol.hasCollect = reader.readInt();
        protocol.hasEgg = reader.readString();
        protocol.hasFlower = reader.readString();
        protocol.img = reader.readString();
        protocol.maskImg = reader.readString();
        protocol.oldPandaResType = reader.readString();
        protocol.priceIcon = reader.readString();
        protocol.readNum = reader.readString();
        protocol.resID = reader.readString();
        protocol.star = reader.readString();
        protocol.title = reader.readString();
        protocol.titleMessage = reader.readString();
        // The two nested objects come after all scalar fields, the bonus card label first and then
        // the VIP label info.
        protocol.bonusCardLabelInfo = ProtocolParserFactory.createParser(ProtocolData.BonusCardLabelInfo.class).parse(reader);
        protocol.vipInfo = ProtocolParserFactory.createParser(ProtocolData.VipLabelInfo.class).parse(reader);
    }
}
