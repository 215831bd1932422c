/*
 * Fills a MulityWMLInfo, one entry of BuyResponse's pandaMulityWMLInfoList, from seven reads. coin
 * and origin_Coin are ints, while discount is kept as a string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class MulityWMLInfo_Parser extends AbsProtocolParser<ProtocolData.MulityWMLInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.MulityWMLInfo protocol) {
        protocol.batchBuyStatus = reader.readInt();
        protocol.chargeUrl = reader.readString();
        protocol.coin = reader.readInt();
        protocol.discount = reader.readString();
        protocol.href = reader.readString();
        protocol.name = reader.readString();
        protocol.origin_Coin = reader.readInt();
    }
}
