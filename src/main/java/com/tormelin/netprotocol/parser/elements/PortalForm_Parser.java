/*
 * Decodes a portal form: a header of captions, button actions, paging values and layout codes read
 * in a fixed order, followed by the form's item list. The int style read in the header decides how
 * the trailing items are parsed, so the header must be fully consumed before the list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalForm_Parser extends AbsProtocolParser<ProtocolData.PortalForm> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalForm protocol) {
        protocol.caption = reader.readString();
        // endTimeStamp and recordCount are read as 64-bit values, unlike the 32-bit pageIndex and
        // pageSize.
        protocol.endTimeStamp = reader.readInt64();
        protocol.formName = reader.readString();
        protocol.leftTime = reader.readInt();
        protocol.leftTitleIcon = reader.readString();
        protocol.listButtonAction = reader.readString();
        protocol.newTabButtonAction = reader.readString();
        protocol.newTabButtonCaption = reader.readString();
        protocol.pageIndex = reader.readInt();
        protocol.pageSize = reader.readInt();
        protocol.recordCount = reader.readInt64();
        protocol.rowCol = reader.readInt();
        protocol.style = reader.readInt();
        protocol.subCaption = reader.readString();
        protocol.tabButtonAction = reader.readString();
        protocol.tabButtonCaption = reader.readString();
        // Must stay after the style read, or parseStyleItems would receive the field's default
        // value instead of the one sent.
        protocol.dataItemList = ProtocolParserFactory.parseStyleItems(reader, protocol.style);
    }
}
