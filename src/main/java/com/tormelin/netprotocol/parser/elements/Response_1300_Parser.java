/*
 * Reads four strings into a Response_1300: the file MD5 and picture MD5 first, then the picture
 * resource url and the resource url.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1300_Parser extends AbsProtocolParser<ProtocolData.Response_1300> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1300 protocol) {
        protocol.fileMD5 = reader.readString();
        protocol.picFileMD5 = reader.readString();
        protocol.picResourceUrl = reader.readString();
        protocol.resourceUrl = reader.readString();
    }
}
