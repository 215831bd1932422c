/*
 * Reads the reply summary nested in an 8001 response: three strings in fixed order, actionUrl,
 * message and replyerHead. Response_8001_Parser reads it last as unReadReply.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_8001_MyReplyInfo_Parser extends AbsProtocolParser<ProtocolData.Response_8001_MyReplyInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_8001_MyReplyInfo protocol) {
        protocol.actionUrl = reader.readString();
        protocol.message = reader.readString();
        protocol.replyerHead = reader.readString();
    }
}
