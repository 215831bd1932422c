/*
 * Reads a 40026 response: scalar fields of mixed types, then a list of ad entries and a list of
 * book entries, whose layouts the 40026 AdInfo and BookInfo parsers read. Order matters across all
 * eleven reads.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40026_Parser extends AbsProtocolParser<ProtocolData.Response_40026> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40026 protocol) {
        protocol.commentAction = reader.readString();
        protocol.endingDesc = reader.readString();
        // Only exactly 1 sets firstShare; any other number, 0 included, gives false.
        protocol.firstShare = reader.readBool() == 1;
        protocol.giftAction = reader.readString();
        protocol.hint = reader.readString();
        // Read with readInt rather than readBool, so the raw number is kept.
        protocol.isChangeBook = reader.readInt();
        protocol.rewardAction = reader.readString();
        protocol.style = reader.readInt();
        // unReadNum is taken as a string, not as an int.
        protocol.unReadNum = reader.readString();
        protocol.ads = ProtocolParserFactory.createArrayParser(ProtocolData.Response_40026_AdInfo.class).parse(reader);
        protocol.books = ProtocolParserFactory.createArrayParser(ProtocolData.Response_40026_BookInfo.class).parse(reader);
    }
}
