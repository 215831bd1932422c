/*
 * Decodes a Response_10011 in three stages read back to back: twelve scalar fields in alphabetical
 * order of name, then arrays of ClientFrame and CpGameInfo, then one QuickRecharge object. The
 * nested parts come from parsers supplied by the factory.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10011_Parser extends AbsProtocolParser<ProtocolData.Response_10011> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_10011 protocol) {
        // Three of the twelve scalars are ints (addToShelfNum, clientFrameType,
        // isAutoPandaMulityWML); the other nine are strings, and each position has to keep its
        // read method.
        protocol.addToShelfNum = reader.readInt();
        protocol.clientFrameType = reader.readInt();
        protocol.coinShopTitle = reader.readString();
        protocol.isAutoPandaMulityWML = reader.readInt();
        protocol.overrideHosts = reader.readString();
        protocol.pandaAndroidPushUrl = reader.readString();
        protocol.pandaInitAdvUrl = reader.readString();
        protocol.pandaMulityWMLAutoActionUrl = reader.readString();
        protocol.pandaMulityWMLAutoUrl = reader.readString();
        protocol.searchUrl = reader.readString();
        protocol.signMsg = reader.readString();
        protocol.signTime = reader.readString();
        protocol.clientFrame = ProtocolParserFactory.createArrayParser(ProtocolData.ClientFrame.class).parse(reader);
        protocol.cpGameMap = ProtocolParserFactory.createArrayParser(ProtocolData.CpGameInfo.class).parse(reader);
        // quickRecharge is a single object rather than an array and is read last.
        protocol.quickRecharge = ProtocolParserFactory.createParser(ProtocolData.QuickRecharge.class).parse(reader);
    }
}
