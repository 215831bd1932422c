/*
 * Reads three strings into a Response_112_MulityWMLInfo, Coin, Origin_Coin and TypeNum in that
 * order; the coin values stay strings and are not converted to numbers here.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_112_MulityWMLInfo_Parser extends AbsProtocolParser<ProtocolData.Response_112_MulityWMLInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_112_MulityWMLInfo protocol) {
        protocol.Coin = reader.readString();
        protocol.Origin_Coin = reader.readString();
        protocol.TypeNum = reader.readString();
    }
}
