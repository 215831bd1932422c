/*
 * Declares the model, view and presenter interfaces for the VIP membership purchase screen. The
 * presenter loads protocol 40071 data into the model, which tracks the selected tab, the selected
 * money item and the pay-method list for that item. The view renders only what the presenter
 * pushes to it. pay acts on the model's current money and pay-method selection.
 */
package com.tormelin.mvp.vipMember;

import android.content.Intent;

import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;
import com.ralmetix.util.PayConfig.PayMethodInfo;

import java.util.ArrayList;
import java.util.List;

public interface VipMemberContract {

    interface VipMemberModel extends BaseModel2 {
        /**
         * Tab indices stored through setTabIndex and passed to VipMemberView.showTab.
         */
        int TAB_FIRST = 0;
        int TAB_SECOND = 1;

        void setCostList(List<VipMemberActivity.CostItem> costList);

        void setData(ProtocolData.Response_40071 data);

        int getTabIndex();

        ProtocolData.MoneyItem getSelectedMoney();

        void selectMoney(ProtocolData.MoneyItem moneyItem);

        ProtocolData.Response_40071 getData();

        void setTabIndex(int tabIndex);

        List<VipMemberActivity.CostItem> getCostList();

        /**
         * Returns the configured pay method that matches the currently selected cost row, or null.
         */
        PayMethodInfo getSelectedCategory();
    }

    interface VipMemberView extends MvpView {

        void showPrivileges(List<ProtocolData.Privilege> privileges);

        void showTab(int tabIndex);

        void showCostList(List<VipMemberActivity.CostItem> costList);

        void showMoneyList(ArrayList<ProtocolData.MoneyItem> moneyList);

        void showData(ProtocolData.Response_40071 data);
    }

    interface VipMemberPresenter extends Presenter {

        void selectCost(int index);

        void pay();

        void loadData();

        void selectMoney(ProtocolData.MoneyItem moneyItem);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void selectFirstTab();

        void selectSecondTab();
    }
}
