/*
 * Decodes a style-12 portal item: three strings for the gift detail link and the user reward
 * button caption and message, followed by the list of reward children.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style12_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style12> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style12 protocol) {
        protocol.giftDetailHref = reader.readString();
        protocol.userRewardButtonCaption = reader.readString();
        protocol.userRewardMessageInfo = reader.readString();
        // The list comes last on the wire, so it is decoded with the Style12 child array parser
        // only after all three strings are consumed.
        protocol.rewardItemList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style12_Child.class).parse(reader);
    }
}
