/*
 * Declares the shop screen's view and presenter pair: the presenter loads items, keeps the
 * selected item and pay method, starts payments, and hands results to the view through
 * showPayData.
 */
package com.tormelin.pay.shop;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public class ShopContract {

    public interface ShopView extends MvpView {

        void showPayData(ProtocolData.Response_3707 response, ProtocolData.ChargeItem_3707 defaultItem, ProtocolData.ThirdPayInfo payInfo);
    }

    public interface ShopPresenter extends Presenter {

        void payBonusItem(ProtocolData.ChargeBonus chargeBonus);

        void loadItems(String bookId);

        void pay();

        void selectPayInfo(ProtocolData.ThirdPayInfo payInfo);

        void saveSelectedItem(ProtocolData.ChargeItem_3707 item);
    }
}
