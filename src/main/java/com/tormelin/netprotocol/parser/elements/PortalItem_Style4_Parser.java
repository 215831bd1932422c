/*
 * Decodes a style-4 portal item, the widest flat layout here: twenty-six fields read back to back
 * with no nested lists. Ints carry the book type, image type, recommend flag, right model and word
 * count; all other fields are strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style4_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style4> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style4 protocol) {
        protocol.bookType = reader.readInt();
        protocol.cName = reader.readString();
        protocol.href = reader.readString();
        protocol.img = reader.readString();
        protocol.imgType = reader.readInt();
        protocol.introduce = reader.readString();
        protocol.isRecommend = reader.readInt();
        protocol.maskImg = reader.readString();
        // msgCount, rewardCoin and upCount are read as strings, not ints, so no numeric conversion
        // happens here.
        protocol.msgCount = reader.readString();
        protocol.rewardCoin = reader.readString();
        protocol.rightAction = reader.readString();
        protocol.rightIcon = reader.readString();
        protocol.rightImg = reader.readString();
        protocol.rightImgText = reader.readString();
        protocol.rightInfo = reader.readString();
        protocol.rightModel = reader.readInt();
        protocol.star = reader.readString();
        protocol.statInfo = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.subTitleIcon = reader.readString();
        protocol.title = reader.readString();
        protocol.upCount = reader.readString();
        protocol.updateInfo = reader.readString();
        // author and anchor sit after updateInfo and before wordCount, out of the alphabetical run
        // of the other fields, so they must keep this position.
        protocol.author = reader.readString();
        protocol.anchor = reader.readString();
        protocol.wordCount = reader.readInt();
    }
}
