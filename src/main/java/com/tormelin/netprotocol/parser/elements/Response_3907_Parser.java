/*
 * Reads a 3907 response: two strings, a flag, two more strings, an int task id and a title, in
 * that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_3907_Parser extends AbsProtocolParser<ProtocolData.Response_3907> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3907 protocol) {
        protocol.btnName = reader.readString();
        protocol.imgUrl = reader.readString();
        // Only a read value of exactly 1 sets isShow; 0 or any other number gives false.
        protocol.isShow = reader.readBool() == 1;
        protocol.ndAction = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.taskId = reader.readInt();
        protocol.title = reader.readString();
    }
}
