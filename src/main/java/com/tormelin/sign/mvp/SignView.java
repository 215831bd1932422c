/*
 * Callbacks the sign presenter uses to draw sign data, lottery info and the shop exchange screen,
 * and to run action links.
 */
package com.tormelin.sign.mvp;

import com.tormelin.integral.address.AddressInfo;
import com.tormelin.netprotocol.ProtocolData;

public interface SignView extends com.tormelin.mvp.MvpView {
    void showShopExchange(ProtocolData.JiFenShopItem shopItem, AddressInfo address);

    void showSignInfo(ProtocolData.Response_3503 response_3503);

    void showSignData(ProtocolData.Response_3503 response_3503);

    void showLotteryInfo(ProtocolData.Response_40048 response_40048);
    void executeNdAction(String action);
}
