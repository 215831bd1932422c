/*
 * Reads one Response_113_DownItem, an element of DownList in Response_113: ChapterName,
 * DownloadUrl and ChapterId strings, with the id read last.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_113_DownItem_Parser extends AbsProtocolParser<ProtocolData.Response_113_DownItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_113_DownItem protocol) {
        protocol.ChapterName = reader.readString();
        protocol.DownloadUrl = reader.readString();
        protocol.ChapterId = reader.readString();
    }
}
