package com.tormelin.changxiang;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

/**
 * What the ChangXiang VIP screen asks of its presenter.
 */
public interface ChangXiangPresenterContract extends Presenter {
    /**
     * Orders the book from the VIP offer and puts it on the shelf.
     */
    void orderBook(ProtocolData.Response_33002_Book book);
}
