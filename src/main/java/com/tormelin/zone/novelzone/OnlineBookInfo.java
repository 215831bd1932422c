/*
 * A store book built from its price and payment details; isFree reports it free only when it has
 * no positive whole-book price and no wmlInfos entries.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * A book of the online store.
 */
public class OnlineBookInfo extends BookInfo {

    public OnlineBookInfo(String bookId, String bookName, int bookType, int payType, int fullBookPrice,
                          boolean wholeBookPay, ArrayList<ProtocolData.MulityWMLInfo> wmlInfos) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        this.payType = payType;
        this.fullBookPrice = fullBookPrice;
        this.wholeBookPay = wholeBookPay;
        this.wmlInfos = wmlInfos;
    }

    @Override
    public boolean isFree() {
        // A zero or negative price alone is not enough: a non-empty wmlInfos list keeps the book
        // paid.
        return fullBookPrice <= 0 && (wmlInfos == null || wmlInfos.isEmpty());
    }
}
