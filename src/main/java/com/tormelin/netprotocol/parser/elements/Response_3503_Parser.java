/*
 * Reads a 3503 response: an int, a list of base JiFenTaskItem elements, one SignItem object, then
 * a second JiFenTaskItem list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3503_Parser extends AbsProtocolParser<ProtocolData.Response_3503> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3503 protocol) {
        protocol.myJiFen = reader.readInt();
        protocol.baseTaskItems = ProtocolParserFactory.createArrayParser(ProtocolData.JiFenTaskItem.class).parse(reader);
        protocol.signInfo = ProtocolParserFactory.createParser(ProtocolData.SignItem.class).parse(reader);
        // Same element class as baseTaskItems; only the position after signInfo tells the two
        // lists apart, so their read order must not change.
        protocol.taskItems = ProtocolParserFactory.createArrayParser(ProtocolData.JiFenTaskItem.class).parse(reader);
    }
}
