/*
 * Drives the shop screen. loadItems fetches the protocol-3707 response, keeps unfiltered copies of
 * its items and bonuses, and picks a pay method; refreshView then refilters the response's lists
 * for the current method and pushes them, with the default item, to the view. selectPayInfo
 * switches the method and refilters. saveSelectedItem records the item that pay() will charge. pay
 * and payBonusItem log click analytics, then either route an action string or open the third-party
 * pay page. onCreate must run before loadItems, since it creates the loader, and refreshView needs
 * a loaded response.
 */
package com.tormelin.pay.shop;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.analytics.Analytics2;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageManager2;
import com.ralmetix.protocol.base.PayConfig;

import java.util.ArrayList;
import java.util.List;

public class ShopPresenterImpl extends BasePresenter<ShopContract.ShopView, BaseModel2> implements ShopContract.ShopPresenter {

    /**
     * Serves as both data source and display model: its item and bonus lists are cleared and
     * refilled on every refresh.
     */
    private ProtocolData.Response_3707 response;

    DataRequestManager dataLoader;

    /**
     * Because response.items is replaced by filtered copies, refiltering from this list lets a
     * switch of pay method bring back items that an earlier, higher minimum had dropped.
     */
    private List<ProtocolData.ChargeItem_3707> items = new ArrayList<> (); // 原始数据， 由于金额不对等符合的就不显示
    private List<ProtocolData.ChargeBonus> chargeBonuses = new ArrayList<>(); // 原始数据
    private ProtocolData.ChargeItem_3707 selectedItem;
    private ProtocolData.ThirdPayInfo payInfo;


    public ShopPresenterImpl(ShopContract.ShopView view) {
        super(view);
    }

    @Override
    public BaseModel2 createModel() {
        // No model is used; data comes through dataLoader instead.
        return null;
    }

    private void refreshView() {
        // The lists are filled first so the default item is picked from the filtered copies the
        // view will show.
        fillResponseLists();
        ProtocolData.ChargeItem_3707 defaultItem = findDefaultItem();
        getView().showPayData(response, defaultItem, payInfo);
    }

    private void fillResponseLists() {
        if (items == null) {
            return;
        }
        response.items.clear();
        response.items.addAll(ShopPayUtils.filterItemsByPayInfo(items, payInfo));

        if (chargeBonuses == null) {
            return;
        }
        response.chargeBonusList.clear();
        response.chargeBonusList.addAll(ShopPayUtils.filterBonusesByPayInfo(chargeBonuses, payInfo));
    }

    private ProtocolData.ChargeItem_3707 findDefaultItem() {
        // Returns the first item flagged default, or null if none is flagged or the flagged one
        // was filtered out by the minimum amount.
        for (ProtocolData.ChargeItem_3707 item : response.items) {
            if (item.isDefault) {
                return item;
            }
        }
        return null;
    }

    private ProtocolData.ThirdPayInfo resolvePayInfo() {
        // Keeps the earlier choice if a method with the same code and pmId is still offered,
        // otherwise takes the first one. For example, a previous choice of code 2 with a matching
        // pmId stays selected when the new list offers code 1 and code 2; with no methods offered,
        // the choice becomes null.
        boolean hasPayInfo = response.payInfoList != null && response.payInfoList.size() > 0;
        if (hasPayInfo) {
            ProtocolData.ThirdPayInfo payInfo = response.payInfoList.get(0);
            if (this.payInfo != null) {
                // 保持之前的选择
                for (ProtocolData.ThirdPayInfo payInfoIndex : response.payInfoList) {
                    if (payInfoIndex.code == this.payInfo.code && payInfoIndex.pmId.equals(this.payInfo.pmId)) {
                        payInfo = payInfoIndex;
                        break;
                    }
                }
            }
            this.payInfo = payInfo;
        } else {
            this.payInfo = null;
        }
        return this.payInfo;
    }

    @Override
    public void saveSelectedItem(ProtocolData.ChargeItem_3707 item) {
        selectedItem = item;
        // 存储这次选择的
        StorageManager2.getInstance().putFloat("pay_num", item.price);
    }

    @Override
    public void selectPayInfo(ProtocolData.ThirdPayInfo payInfo) {
        // A null payInfo is accepted; filtering then passes every item and bonus through
        // unchanged.
        this.payInfo = payInfo;
        refreshView();
    }

    @Override
    public void pay() {
        // Paying without a selection only shows a message.
        if (selectedItem == null) {
            getView().showMessage("choose a item pay");
            return;
        }
        // 购买金币 - 点击购买、支付
        AnalyticsSdk.getInstance().logEvent("ClickNewRechargeItem");
        // 购买金额
        new Analytics2.EventBuilder("Click")
                .eventId("20010307")
                .value(String.valueOf((int) selectedItem.price))
                .itemCode(String.valueOf(selectedItem.code))
                .type("1")
                .report();

        // With no method, or no external URL, payment goes through the in-app router; paySource is
        // empty when nothing has loaded yet.
        if (payInfo == null || StringUtil.isEmpty(payInfo.thirdPaymentUrl)) {
            String paySource = response != null ? response.paySource : "";
            String exec = ShopPayUtils.buildItemNdAction(selectedItem, paySource);
            ActionRouter.getInstance().route(activity, exec);
        } else {
            ShopPayUtils.payItem(activity, selectedItem, payInfo.thirdPaymentUrl, payInfo.pmId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dataLoader = new DataRequestManager();
    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadItems(String bookId) {
        // The waiting indicator is hidden again in onPulled and onError.
        getView().showDefaultWaiting();
        NetWriter netWriter = new NetWriter();
        netWriter.append("productId", PayConfig.MERCHANT_ID);
        netWriter.append("paymt", "4");
        // A book id marks the request as coming from the half page and sends the id along.
        if (!TextUtils.isEmpty(bookId)) {
            netWriter.append("pageSource", "half");
            netWriter.append("bookId", bookId);
        }
        String url = netWriter.url(3707);
        LogUtil.d("====url=" + url);
        dataLoader.loadAsyncWithCache(RefreshType.ACT,
                3707,
                url,
                ProtocolData.Response_3707.class,
                null, null, new DataListener<ProtocolData.Response_3707>() {
                    @Override
                    public void onPulled(int reqCode, ProtocolData.Response_3707 response, LoadOptions loadOptions) {
                        getView().hideWaiting();
                        // For a null response, the indicator is hidden and nothing else changes.
                        if (response == null) return;
                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                            // 请求成功
                            ShopPresenterImpl.this.response = response;
                            // The contents are copied, not aliased, because fillResponseLists
                            // clears response.items; sharing the list would wipe the raw data
                            // before it is filtered.
                            items.clear();
                            items.addAll(ShopPresenterImpl.this.response.items);
                            chargeBonuses.clear();
                            chargeBonuses.addAll(ShopPresenterImpl.this.response.chargeBonusList);
                            ShopPresenterImpl.this.payInfo = resolvePayInfo();
                            refreshView();
                        } else {
                            getView().showMessage(response.errMsg);
                        }
                    }

                    @Override
                    public void onError(int reqCode, int messageID, LoadOptions loadOptions) {
                        getView().hideWaiting();
                        getView().showErrorMessage(messageID);
                    }

                    @Override
                    public void onException(int reqCode, int exceptionCode, LoadOptions loadOptions, Throwable cause) {
                        // Falls back to the interface's default handling.
                        DataListener.super.onException(reqCode, exceptionCode, loadOptions, cause);
                    }
                }, true);
    }

    @Override
    public void payBonusItem(ProtocolData.ChargeBonus chargeBonus) {
        // 购买金币 - 点击购买、支付
        AnalyticsSdk.getInstance().logEvent("ClickNewRechargeItem");
        // 购买金额
        new Analytics2.EventBuilder("Click")
                .eventId("20010306")
                .value(String.valueOf((int) chargeBonus.price))
                .itemCode(String.valueOf(chargeBonus.code))
                .type("1")
                .report();

        String url = null;
        String pmId = null;
        // The chosen method's code is written onto the caller's bonus object; the analytics above
        // already logged the code it had before.
        if (payInfo != null) {
            chargeBonus.code = payInfo.code;
            url = payInfo.thirdPaymentUrl;
            pmId = payInfo.pmId;
        }
        // An empty or missing URL, including when no method is chosen, sends the bonus through the
        // in-app router instead of the pay page.
        if (StringUtil.isEmpty(url)) {
            String paySource = response != null ? response.paySource : "";
            String exec = ShopPayUtils.buildBonusNdAction(chargeBonus, paySource);
            ActionRouter.getInstance().route(activity, exec);
        } else {
            ShopPayUtils.payBonus(activity, chargeBonus, url, pmId);
        }
    }
}
