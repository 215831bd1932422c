/*
 * Holds the VIP purchase state: the 40071 response, the selected tab, and the pay-method rows
 * offered for the selected money item. setData rebuilds one row per configured pay method from the
 * app's pay config, then filters them to the codes the response lists for the chosen money type.
 * selectMoney repeats that filtering for a new choice. Rows are shared objects in costArray, so a
 * selected flag set here is what costList and getSelectedCategory later see. A row's code comes
 * from the pay method's minVersion field, and that value links rows, response codes and pay
 * methods.
 */
package com.tormelin.mvp.vipMember;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.mvp.vipMember.VipMemberContract.VipMemberModel;
import com.tormelin.netprotocol.ProtocolData;
import com.ralmetix.protocol.base.ProtocolConfig;
import com.ralmetix.util.AppConfigHolder;
import com.ralmetix.util.PayConfig.PayMethodGroup;
import com.ralmetix.util.PayConfig.PayMethodInfo;

import java.util.ArrayList;
import java.util.List;

public class VipMemberModelImpl implements VipMemberContract.VipMemberModel {
    private int tabIndex = VipMemberModel.TAB_FIRST;
    /**
     * Filtered rows for the chosen money type; this class replaces the whole list rather than
     * editing it in place.
     */
    private List<VipMemberActivity.CostItem> costList;
    private ProtocolData.Response_40071 data;
    /**
     * One row per configured pay method, rebuilt on each setData.
     */
    private VipMemberActivity.CostItem[] costArray;
    private final String iconSuffix = "_icon";

    @Override
    public void setCostList(List<VipMemberActivity.CostItem> costList) {
        this.costList = costList;
    }

    @Override
    public void setData(ProtocolData.Response_40071 data) {
        this.data = data;
        // The order matters because filterCosts reads costArray, which buildCosts creates.
        buildCosts();
        filterCosts();
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public ProtocolData.MoneyItem getSelectedMoney() {
        if (data != null) {
            // Returns the first item flagged isChoose == 1, or null when there is no data or
            // nothing is chosen.
            for (ProtocolData.MoneyItem entry : data.listMoney) {
                if (entry.isChoose == 1) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public void selectMoney(ProtocolData.MoneyItem moneyItem) {
        if (data != null) {
            for (ProtocolData.MoneyItem entry : data.listMoney) {
                // Compares by identity, so only the exact object passed in becomes chosen; the
                // argument should come from data.listMoney.
                entry.isChoose = entry == moneyItem ? 1 : 0;
            }

            ArrayList<ProtocolData.VipRechargeWayCfg> cfgs = data.vipRechargeWay.cfgs;
            int pos = 0;
            ProtocolData.VipRechargeWayCfg cfg = null;
            // Stops at the first cfg whose type matches. If none matches, cfg is left at the last
            // entry, and the type check below then skips it.
            for (pos = 0; pos < cfgs.size(); pos++) {
                cfg = cfgs.get(pos);
                if (cfg.type == moneyItem.type) {
                    break;
                }
            }
            // Clears every row's selection before a new first match is picked.
            if (costArray != null) {
                for (int i = 0; i < costArray.length; i++) {
                    costArray[i].selected = false;
                }
            }

            List<VipMemberActivity.CostItem> list = new ArrayList<>();
            // Missing config or rows leave the list empty, and that empty list still replaces
            // costList.
            if (cfg == null || cfg.codes == null || costArray == null) {
            } else if (cfg.type == moneyItem.type) {
                // Only the first matching pay method starts out selected
                boolean selected = true;
                // Walks the rows in costArray order, so the listed and selected order follows the
                // pay config rather than the order of cfg.codes.
                for (int i = 0; i < costArray.length; i++) {
                    for (int j = 0; j < cfg.codes.size(); j++) {
                        if (costArray[i].code == cfg.codes.get(j)) {
                            if (selected) {
                                costArray[i].selected = true;
                                selected = false;
                            }
                            list.add(costArray[i]);
                        }
                    }
                }
            }

            setCostList(list);
        }
    }

    /**
     * Finds the money type of the first chosen item (-1 if none). It then takes the first cfg of
     * that type and lists the matching rows in cfg.codes order, marking the first one selected.
     */
    public void filterCosts() {
        if (data == null) {
            return;
        }
        if (data.listMoney == null) {
            return;
        }
        if (data.vipRechargeWay == null || data.vipRechargeWay.cfgs == null) {
            return;
        }
        int moneyType = -1;
        for (int i = 0; i < data.listMoney.size(); i++) {
            if (data.listMoney.get(i).isChoose == 1) {
                moneyType = data.listMoney.get(i).type;
                break;
            }
        }
        List<VipMemberActivity.CostItem> list = new ArrayList<>();
        boolean selected = true;
        ArrayList<ProtocolData.VipRechargeWayCfg> cfgs = data.vipRechargeWay.cfgs;
        for (int i = 0; i < cfgs.size(); i++) {
            ProtocolData.VipRechargeWayCfg cfg = cfgs.get(i);
            // With no chosen item, moneyType stays -1, so unless a cfg has type -1 the list ends
            // up empty.
            if (cfg.type != moneyType || costArray == null) {
                continue;
            }
            for (int j = 0; j < cfg.codes.size(); j++) {
                for (int k = 0; k < costArray.length; k++) {
                    if (costArray[k].code == cfg.codes.get(j)) {
                        if (selected) {
                            costArray[k].selected = true;
                            selected = false;
                        }
                        list.add(costArray[k]);
                    }
                }
            }
            // Only the first cfg of the matching type is used.
            break;
        }

        setCostList(list);
    }

    public void buildCosts() {

        // Reads the pay methods for this merchant; without a group or method list, costArray keeps
        // its previous value.
        PayMethodGroup payMethodGroup = AppConfigHolder.getInstance().getPayMethodGroup(ProtocolConfig.MERCHANT_ID);

        if (payMethodGroup != null && payMethodGroup.methods != null) {
            costArray = new VipMemberActivity.CostItem[payMethodGroup.methods.size()];
            for (int i = 0; i < payMethodGroup.methods.size(); i++) {
                PayMethodInfo methodInfo = payMethodGroup.methods.get(i);
                costArray[i] = new VipMemberActivity.CostItem();
                // The minVersion value serves as the row code that is matched against cfg.codes
                // and handed to the payment screen.
                costArray[i].code = methodInfo.minVersion;
                // Prefer the "_new" icon variant, fall back to the plain one
                int iconId = ApplicationInit.appContext.getResources()
                        .getIdentifier(methodInfo.icon + iconSuffix + "_new", "drawable",
                                ApplicationInit.appContext.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, which triggers the
                // fallback; if both names are missing, iconRes stays 0.
                if (iconId == 0) {
                    iconId = ApplicationInit.appContext.getResources()
                            .getIdentifier(methodInfo.icon + iconSuffix, "drawable",
                                    ApplicationInit.appContext.getPackageName());
                }
                costArray[i].iconRes = iconId;
                costArray[i].title = methodInfo.title;
                costArray[i].selected = false;
            }
        }
    }

    @Override
    public ProtocolData.Response_40071 getData() {
        return data;
    }

    @Override
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public List<VipMemberActivity.CostItem> getCostList() {
        return costList;
    }

    @Override
    public PayMethodInfo getSelectedCategory() {
        // Takes a selected row and maps its code back to the pay config; if the code is not in the
        // config, any later selected row is tried.
        if (costList != null) {
            for (int i = 0; i < costList.size(); i++) {
                VipMemberActivity.CostItem costItem = costList.get(i);
                if (costItem.selected) {
                    PayMethodGroup payMethodGroup = AppConfigHolder.getInstance()
                            .getPayMethodGroup(ProtocolConfig.MERCHANT_ID);
                    for (int j = 0; j < payMethodGroup.methods.size(); j++) {
                        PayMethodInfo methodInfo = payMethodGroup.methods.get(j);
                        if (costItem.code == methodInfo.minVersion) {
                            return methodInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

}
