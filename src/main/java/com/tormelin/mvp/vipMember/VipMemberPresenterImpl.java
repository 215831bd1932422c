/*
 * Drives the VIP purchase screen: loadData fetches protocol 40071, stores it in the model, and
 * pushes the data, tab and pay-method list to the view. User choices of tab, money item or pay
 * method update the model first and then re-push the affected part of the view. pay reads the
 * chosen money item and pay method and, when the view is an Activity, starts a payment screen for
 * a result. A successful result with the recharge request code reloads the data.
 */
package com.tormelin.mvp.vipMember;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.R;
import com.tormelin.AppConfig;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.vipMember.VipMemberContract.VipMemberModel;
import com.tormelin.mvp.vipMember.VipMemberContract.VipMemberPresenter;
import com.tormelin.mvp.vipMember.VipMemberContract.VipMemberView;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.ralmetix.app.PayActivity;
import com.ralmetix.util.PayConfig.PayMethodInfo;

import java.util.List;

public class VipMemberPresenterImpl extends BasePresenter<VipMemberView, VipMemberModel>
        implements VipMemberPresenter {

    /**
     * The request code passed to PayActivity and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_RECHARGE = 9936;

    public VipMemberPresenterImpl(VipMemberView view) {
        super(view);
    }

    private void syncTabIndex() {
        int tabIndex = getModel().getTabIndex();
        getView().showTab(tabIndex);
    }

    private void pushCostList() {
        List<VipMemberActivity.CostItem> data = getModel().getCostList();
        getView().showCostList(data);
    }

    /**
     * Without a chosen money item, it sends a default amount of "100" with type 1 and an empty
     * item id. Payment starts only when PayActivity reports a handler for the method's minVersion;
     * otherwise nothing happens.
     */
    private void startPay(Activity activity, PayMethodInfo category, ProtocolData.MoneyItem curMoney) {
        String Amount = "100";
        int paytype = 1;
        String paytypeid = "";

        if (curMoney != null) {
            Amount = curMoney.money;
            paytype = curMoney.type;
            paytypeid = curMoney.itemId;
        }
        if (PayActivity.hasPayActivity(activity, category.minVersion)) {
            String title = activity.getString(R.string.vip_recharge);
            PayActivity.startPay(activity, REQUEST_CODE_RECHARGE, category.minVersion, String.valueOf(Amount),
                    String.valueOf(paytype), 0L, 0, paytypeid, title);
        }
    }

    private void pushMoneyList() {
        // Requires data to be loaded already, since getData's result is dereferenced.
        getView().showMoneyList(getModel().getData().listMoney);
    }

    private void pushData() {
        VipMemberView view = getView();
        if (view != null) {
            view.showData(getModel().getData());
        }
    }

    @Override
    public VipMemberModel createModel() {
        return new VipMemberModelImpl();
    }

    /**
     * Clears every row and then selects pos, so exactly one row ends up selected; pos must be a
     * valid index into the current cost list.
     */
    @Override
    public void selectCost(int pos) {
        List<VipMemberActivity.CostItem> costList = getModel().getCostList();
        for (int i = 0; i < costList.size(); i++) {
            costList.get(i).selected = false;
        }
        costList.get(pos).selected = true;
        pushCostList();
    }

    @Override
    public void pay() {
        ProtocolData.MoneyItem curMoney = getModel().getSelectedMoney();
        // A missing money item is only logged, and payment goes on with the defaults in startPay.
        if (curMoney == null) {
            if (AppConfig.defaultFlag) {
                LogUtil.d("money item no  check..");
            }
        }
        PayMethodInfo category = getModel().getSelectedCategory();
        // With no pay method selected the call ends here; the toast appears only when
        // AppConfig.defaultFlag is set.
        if (category == null) {
            if (AppConfig.defaultFlag) {
                ToastUtil.showMessage("category == null");
            }
            return;
        }

        VipMemberView view = getView();
        // Payment needs an Activity to start from; any other view type does nothing.
        if (view instanceof Activity) {
            startPay((Activity) view, category, curMoney);
        }
    }

    @Override
    public void loadData() {
        VipMemberView view = getView();
        view.showDefaultWaiting();
        String url = new NetWriter().url(40071);
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 40071, url,
                ProtocolData.Response_40071.class, null, null, new DataListener<ProtocolData.Response_40071>() {
                    @Override
                    public void onError(int requestType, int errorCode, LoadOptions rawData) {
                        getView().hideWaiting();
                        ToastUtil.showError("errorCode:" + errorCode);
                    }

                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_40071 response,
                            LoadOptions loadOptions) {
                        getView().hideWaiting();
                        // On success the model is updated before anything is pushed, since the
                        // view's tab and cost list are read from it.
                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                            getModel().setData(response);
                            pushData();
                            syncTabIndex();
                            pushCostList();
                        } else {
                            ToastUtil.showError(response.errMsg);
                        }
                    }

                    @Override
                    public void onException(int requestType, int errorCode, LoadOptions options, Throwable e) {
                        DataListenerHelper.dispatchException(this, requestType, errorCode, options, e);
                    }
                }, true);
    }

    @Override
    public void selectMoney(ProtocolData.MoneyItem moneyItem) {
        // The model re-filters the pay methods for the new item, so both lists are pushed again.
        getModel().selectMoney(moneyItem);
        pushMoneyList();
        pushCostList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the recharge request reloads the member data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_RECHARGE) {
                loadData();
            }
        }
    }

    @Override
    public void selectFirstTab() {
        getModel().setTabIndex(VipMemberModel.TAB_FIRST);
        syncTabIndex();
    }

    @Override
    public void selectSecondTab() {
        getModel().setTabIndex(VipMemberModel.TAB_SECOND);
        syncTabIndex();
    }
}
