/*
 * Reads a positioned ad group from the network stream: an integer display position, followed by an
 * array of ads parsed with the factory's array parser, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PositionAd_Parser extends AbsProtocolParser<ProtocolData.PositionAd>
{
    @Override
    public void parse(NetReader reader, ProtocolData.PositionAd protocol)
    {
        protocol.showPlace = reader.readInt();

        protocol.ads = ProtocolParserFactory.createArrayParser(ProtocolData.Ad.class).parse(reader);
    }
}
