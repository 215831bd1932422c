/*
 * Reads a VipRechargeWayCfg: an int type, then an array of Integer codes from the factory's array
 * parser. The type must be read first because the array follows it on the stream.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class VipRechargeWayCfg_Parser extends AbsProtocolParser<ProtocolData.VipRechargeWayCfg> {
    @Override
    public void parse(NetReader reader, ProtocolData.VipRechargeWayCfg protocol) {
        protocol.type = reader.readInt();
        protocol.codes = ProtocolParserFactory.createArrayParser(Integer.class).parse(reader);
    }
}
