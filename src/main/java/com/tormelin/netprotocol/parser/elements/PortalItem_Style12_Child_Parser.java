/*
 * Decodes one style-12 reward child: a caption string, then getCoinCount read as a string rather
 * than an int, then rewardImgType as an int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style12_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style12_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style12_Child protocol) {
        protocol.caption = reader.readString();
        protocol.getCoinCount = reader.readString();
        protocol.rewardImgType = reader.readInt();
    }
}
