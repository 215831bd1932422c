/*
 * Reads a VipRechargeWay, whose whole content is one array. The factory's array parser decodes
 * each element of that array as a VipRechargeWayCfg.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class VipRechargeWay_Parser extends AbsProtocolParser<ProtocolData.VipRechargeWay> {
    @Override
    public void parse(NetReader reader, ProtocolData.VipRechargeWay protocol) {
        protocol.cfgs = ProtocolParserFactory.createArrayParser(ProtocolData.VipRechargeWayCfg.class).parse(reader);
    }
}
