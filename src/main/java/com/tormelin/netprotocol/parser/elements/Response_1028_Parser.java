/*
 * Reads giftAmount and moneyAmount as ints, then the items array of Response_1028_Item, into a
 * Response_1028.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1028_Parser extends AbsProtocolParser<ProtocolData.Response_1028> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1028 protocol) {
        protocol.giftAmount = reader.readInt();
        protocol.moneyAmount = reader.readInt();
        // The items array is read only after both amounts, in the order the reader supplies them.
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1028_Item.class).parse(reader);
    }
}
