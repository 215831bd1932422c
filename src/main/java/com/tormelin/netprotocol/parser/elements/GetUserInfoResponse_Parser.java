/*
 * Fills a GetUserInfoResponse from twenty-seven scalar reads followed by one nested SearchEndEnter
 * object. Every read takes the next value from the same reader, so inserting or moving one
 * assignment would misalign every field after it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class GetUserInfoResponse_Parser extends AbsProtocolParser<ProtocolData.GetUserInfoResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.GetUserInfoResponse protocol) {
        protocol.LogonDeviceNum = reader.readInt();
        protocol.account = reader.readString();
        protocol.activityImg = reader.readString();
        protocol.activityUrl = reader.readString();
        protocol.avatarNdAction = reader.readString();
        // bonusIsShowRedPoint, langListIsShow and myPageRedPoint are read as ints, not booleans,
        // so callers see the raw value.
        protocol.bonusIsShowRedPoint = reader.readInt();
        protocol.eMail = reader.readString();
        // Every readBool result in this method is compared with 1, so only a value of exactly 1
        // sets a flag; 0 or any other value leaves it false.
        protocol.emailBoundStatus = reader.readBool() == 1;
        protocol.expImg = reader.readString();
        protocol.expLv = reader.readInt();
        protocol.giftMoney = reader.readInt();
        protocol.hasNewBook = reader.readBool() == 1;
        protocol.headFrameUrl = reader.readString();
        protocol.isShowNoviceEntrance = reader.readBool() == 1;
        protocol.isVip = reader.readBool() == 1;
        protocol.langListIsShow = reader.readInt();
        protocol.lastFunction = reader.readBool() == 1;
        protocol.money = reader.readInt();
        protocol.myPageRedPoint = reader.readInt();
        protocol.nickName = reader.readString();
        protocol.personalMainPage = reader.readBool() == 1;
        protocol.phone = reader.readString();
        protocol.showNewPeople = reader.readBool() == 1;
        protocol.unReadComment = reader.readInt();
        protocol.userHeadImg = reader.readString();
        protocol.userId = reader.readInt();
        protocol.userShopType = reader.readInt();
        // The nested SearchEndEnter is parsed last through the factory, continuing from where the
        // userShopType read ended.
        protocol.searchEndEnter = ProtocolParserFactory.createParser(ProtocolData.SearchEndEnter.class).parse(reader);
    }
}
