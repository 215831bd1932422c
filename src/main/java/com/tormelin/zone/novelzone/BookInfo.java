package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * What the batch download menu knows of a book: its kind (bookType 0 by chapter, 2 or 3 whole book)
 * and how it is paid (payType 1 whole book, 2 at once), with the offered chapter packages.
 */
public abstract class BookInfo {
    protected String bookId;
    protected String bookName;
    protected int bookType;
    protected int payType;
    protected int fullBookPrice;
    protected boolean wholeBookPay;
    protected ArrayList<ProtocolData.MulityWMLInfo> wmlInfos;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public int getPayType() {
        return payType;
    }

    public int getFullBookPrice() {
        return fullBookPrice;
    }

    public boolean isWholeBookPay() {
        return wholeBookPay;
    }

    public ArrayList<ProtocolData.MulityWMLInfo> getWmlInfos() {
        return wmlInfos;
    }

    /** True when no chapter of the book has to be paid for. */
    public abstract boolean isFree();
}
