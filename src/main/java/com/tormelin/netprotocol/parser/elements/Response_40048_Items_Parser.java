/*
 * Reads one 40048 item: two strings, imgSrc then lotteryId; Response_40048_Parser reads a list of
 * these items into items.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_40048_Items_Parser extends AbsProtocolParser<ProtocolData.Response_40048_Items> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40048_Items protocol) {
        protocol.imgSrc = reader.readString();
        protocol.lotteryId = reader.readString();
    }
}
