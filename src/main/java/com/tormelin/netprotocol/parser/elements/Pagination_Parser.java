/*
 * Reads pagination as four consecutive ints.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Pagination_Parser extends AbsProtocolParser<BaseNdData.Pagination> {
    @Override
    public void parse(NetReader reader, BaseNdData.Pagination protocol) {
        // Wire order is recordNum, pageSize, pageIndex, pageNum; each readInt consumes the next
        // value, so swapping two lines swaps their meanings.
        protocol.recordNum = reader.readInt();
        protocol.pageSize = reader.readInt();
        protocol.pageIndex = reader.readInt();
        protocol.pageNum = reader.readInt();
    }
}
