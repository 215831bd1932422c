/*
 * Builds the membership screen in code and lets the presenter drive it. onCreate adds two plan
 * tabs, empty groups for amounts and pay methods, and a pay button, then asks the presenter to
 * load. The presenter fills the screen through showTab, showMoneyList and showCostList, and every
 * tap goes back to it as a select call or pay. Results of started activities are passed on to the
 * presenter.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.tormelin.R;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.vipMember.VipMemberContract;
import com.tormelin.mvp.vipMember.VipMemberPresenterImpl;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP membership screen: two plan tabs, the amounts of the chosen plan and the pay methods.
 * Paying goes through the presenter and the app's payment flow.
 */
public class VipMemberActivity extends BaseMvpActivity<VipMemberContract.VipMemberPresenter> implements VipMemberContract.VipMemberView {

    /** A pay method shown as a choice. */
    public static class CostItem {
        /**
         * code and iconRes come from whoever builds the list; an iconRes of 0 means no icon is
         * drawn.
         */
        public int code;
        public int iconRes;
        public String title;
        /**
         * A selected item is checked when the list is shown.
         */
        public boolean selected;
    }

    private RadioGroup tabs;
    private RadioGroup moneyGroup;
    private RadioGroup costGroup;

    @Override
    protected VipMemberContract.VipMemberPresenter createPresenter() {
        return new VipMemberPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tabs = new RadioGroup(this);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        // Tab i maps to the first tab when i equals TAB_FIRST, and any other index selects the
        // second tab.
        for (int i = 0; i < 2; i++) {
            RadioButton tab = new RadioButton(this);
            // Each button gets its own id so that the RadioGroup can track which one is checked.
            tab.setId(View.generateViewId());
            tab.setText(getString(R.string.vip_recharge) + " " + (i + 1));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == VipMemberContract.VipMemberModel.TAB_FIRST) {
                        getPresenter().selectFirstTab();
                    } else {
                        getPresenter().selectSecondTab();
                    }
                }
            });
            tabs.addView(tab);
        }
        layout.addView(tabs);
        moneyGroup = new RadioGroup(this);
        layout.addView(moneyGroup);
        costGroup = new RadioGroup(this);
        layout.addView(costGroup);
        Button pay = new Button(this);
        pay.setText(R.string.vip_recharge);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().pay();
            }
        });
        layout.addView(pay);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
        // Called after the groups exist, since the show callbacks fill them.
        getPresenter().loadData();
    }

    /** The privilege entries the server sends carry nothing to show. */
    @Override
    public void showPrivileges(List<ProtocolData.Privilege> privileges) {
    }

    @Override
    public void showTab(int tabIndex) {
        // An index past the tabs is ignored.
        if (tabIndex < tabs.getChildCount()) {
            ((RadioButton) tabs.getChildAt(tabIndex)).setChecked(true);
        }
    }

    @Override
    public void showCostList(List<CostItem> costList) {
        // Old choices are removed first, so each call replaces the list, and a null list leaves it
        // empty.
        costGroup.removeAllViews();
        if (costList == null) {
            return;
        }
        for (int i = 0; i < costList.size(); i++) {
            CostItem item = costList.get(i);
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(item.title);
            if (item.iconRes != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            // The position is captured so that the presenter gets the index within costList.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().selectCost(index);
                }
            });
            costGroup.addView(button);
            // Each button is checked after being added so the group unchecks the others; if
            // several items are selected, the last one stays checked.
            button.setChecked(item.selected);
        }
    }

    @Override
    public void showMoneyList(ArrayList<ProtocolData.MoneyItem> moneyList) {
        moneyGroup.removeAllViews();
        if (moneyList == null) {
            return;
        }
        for (final ProtocolData.MoneyItem item : moneyList) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            // The amount is formatted into the vip_need_money string.
            button.setText(getString(R.string.vip_need_money, item.money));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().selectMoney(item);
                }
            });
            moneyGroup.addView(button);
            // An isChoose of 1 marks the preselected amount.
            button.setChecked(item.isChoose == 1);
        }
    }

    @Override
    public void showData(ProtocolData.Response_40071 data) {
        // Only the amounts are taken from the response, and a null response clears them.
        showMoneyList(data == null ? null : data.listMoney);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the base class has seen it.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }
}
