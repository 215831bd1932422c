/*
 * Reads the 20018 action response fields that follow the shared header read by SuperByteNdData, in
 * exact wire order. Reordering or dropping a line would shift every later field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Action_20018_Response_Parser extends AbsProtocolParser<ProtocolData.Action_20018_Response> {
    @Override
    public void parse(NetReader reader, ProtocolData.Action_20018_Response protocol) {
        protocol.giftMoney = reader.readInt();
        // A bool is true only when its byte is 1.
        protocol.hasBought = reader.readBool() == 1;
        protocol.isMoneyEnough = reader.readBool() == 1;
        protocol.message = reader.readString();
        protocol.money = reader.readInt();
        protocol.speedDescription = reader.readString();
        protocol.speedDetailedDescription = reader.readString();
        protocol.statues = reader.readString();
        // Nested objects are frames, so each one stays aligned even if the server adds fields. A
        // null frame leaves the field null.
        protocol.admobAdNew = ProtocolParserFactory.createParser(ProtocolData.AdmobAdDto20018.class).parse(reader);
        protocol.exclusivelyGiftResponse = ProtocolParserFactory.createParser(ProtocolData.ChapterExclusivelyGiftResponse.class).parse(reader);
        protocol.forAmountNotEnough = ProtocolParserFactory.createParser(ProtocolData.Response_20002_AmountNotEnough.class).parse(reader);
        // A count followed by framed MulityWMLInfo elements; a count of -1 gives null.
        protocol.pandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
    }
}
