/*
 * Reads a 3512 response: four strings in fixed order, then one BookBasicInfo object.
 * Response_40032_Parser reads the same BookBasicInfo type as its final field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3512_Parser extends AbsProtocolParser<ProtocolData.Response_3512> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3512 protocol) {
        protocol.awardLogLink = reader.readString();
        protocol.gotoLink = reader.readString();
        protocol.id = reader.readString();
        protocol.rewardString = reader.readString();
        // Parsed last, after all four strings have been consumed from the reader.
        protocol.bookInfo = ProtocolParserFactory.createParser(ProtocolData.BookBasicInfo.class).parse(reader);
    }
}
