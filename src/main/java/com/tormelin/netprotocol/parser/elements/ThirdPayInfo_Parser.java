/*
 * Reads a ThirdPayInfo: an int code, two image strings, a 64-bit minMoney, then three more
 * strings. minMoney uses readInt64 where code uses readInt, and changing either reader call would
 * misalign every field after it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ThirdPayInfo_Parser extends AbsProtocolParser<ProtocolData.ThirdPayInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.ThirdPayInfo protocol) {
        protocol.code = reader.readInt();
        protocol.imgUrl = reader.readString();
        protocol.imgUrlBlack = reader.readString();
        protocol.minMoney = reader.readInt64();
        protocol.pmId = reader.readString();
        protocol.thirdPaymentUrl = reader.readString();
        protocol.tip = reader.readString();
    }
}
