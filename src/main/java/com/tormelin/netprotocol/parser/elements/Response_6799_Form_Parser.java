/*
 * Reads one 6799 form as a list of DataItemList elements; Response_6799_Parser reads a list of
 * these forms into commentDataList.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_6799_Form_Parser extends AbsProtocolParser<ProtocolData.Response_6799_Form> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_6799_Form protocol) {
        protocol.dataItemList = ProtocolParserFactory.createArrayParser(ProtocolData.DataItemList.class).parse(reader);
    }
}
