/*
 * Callbacks for a view that shows VIP charge items with a display type and a book list, and that
 * runs action strings.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

interface ChangXiangVipView extends MvpView {
    void showVipItem(ProtocolData.Response_10301 response, int type);
    void showBookList(ProtocolData.Response_33001 response);
    void executeNdAction(String action);
}
