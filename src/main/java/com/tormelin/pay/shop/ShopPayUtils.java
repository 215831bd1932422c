/*
 * Builds payment requests for charge items and bonus packs, and reshapes their lists for a chosen
 * third-party pay method. When there is no external pay URL, the build methods produce action
 * strings for the in-app router. payBonus and payItem go through openPayPage instead, which runs a
 * non-http URL as an action on the hosting BaseActivity, or appends order parameters to an http
 * URL and opens it in a browser activity for a result. The filter methods drop entries below the
 * method's minimum amount and return new copies carrying that method's code and per-method ids.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.FieldCopier;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.ralmetix.util.AppConfigHolder;
import com.ralmetix.util.PayConfig;

import java.util.ArrayList;
import java.util.List;

public class ShopPayUtils {

    public static String buildBonusNdAction(ProtocolData.ChargeBonus chargeBonus, String paySource) {
        // The cast drops any fraction of the price, so 4.99 becomes 4.
        return RequestPayNdAction.buildRechargeUrl(chargeBonus.code, (int) chargeBonus.price, String.valueOf(chargeBonus.shopItem),
                chargeBonus.id, chargeBonus.itemId, paySource);
    }

    public static String buildItemNdAction(ProtocolData.ChargeItem_3707 item, String paySource) {
        // Unlike the bonus variant, this also carries the item's coupon id, passed as a string.
        return RequestPayNdAction.buildRechargeUrlWithItem(item.code, (int) item.price, String.valueOf(item.shopItemId), item.id, item.itemId, String.valueOf(item.couponId), paySource);
    }

    public static void openPayPage(Activity activity, int code, String itemId, String shopItemId, int id, int price, String pageUrl, String pmId, long couponId) {
        // A null URL means there is no page to open, so nothing happens.
        if (pageUrl == null) {
            return;
        }

        // A non-http value is treated as an action string; it is only executed when the activity
        // is a BaseActivity, otherwise it is dropped.
        if (!pageUrl.startsWith("http")) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).executeNdAction(pageUrl);
            }
            return;
        }

        NetWriter netWriter = new NetWriter(pageUrl);
        // payid and paytype come from the first product of pay method 15's config; both fall back
        // to 0 when that config is absent.
        PayConfig.PayMethodInfo payMethodInfo = AppConfigHolder.getInstance().getPayMethod(15);
        netWriter.append("payid", payMethodInfo == null ? 0 : payMethodInfo.products.get(0).payId);
        netWriter.append("itemid", itemId);
        netWriter.append("shopitemid", shopItemId);
        netWriter.append("payconfigid", id);
        netWriter.append("paytype", payMethodInfo == null ? 0 : payMethodInfo.products.get(0).payType);
        netWriter.append("money", price);
        // The pmid parameter is only appended when a non-empty value is given.
        if (!StringUtil.isEmpty(pmId)) {
            netWriter.append("pmid", pmId);
        }
        netWriter.append("pay_code", code);
        netWriter.append("couponid", couponId);
        String url = netWriter.url();

        Intent info = new Intent(activity, ShowInfoBrowserActivity.class);
        info.putExtra("code_visit_url", url);
        // The browser's result returns to the activity's onActivityResult under request code 154.
        activity.startActivityForResult(info, 154);
    }

    public static void payBonus(Activity activity, ProtocolData.ChargeBonus chargeBonus, String payUrl, String pmId) {
        // Any exception thrown while building or launching the page is printed and swallowed, so
        // the tap just has no effect.
        try {
            int code = chargeBonus.code;
            // Bonuses carry no coupon, so 0 is sent as couponid.
            openPayPage(activity, code, chargeBonus.itemId, chargeBonus.shopItem, chargeBonus.id, (int) chargeBonus.price, payUrl, pmId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void payItem(Activity activity, ProtocolData.ChargeItem_3707 item, String payUrl, String pmId) {
        try {
            int code = item.code;
            openPayPage(activity, code, item.itemId, String.valueOf(item.shopItemId), item.id, (int) item.price, payUrl, pmId, item.couponId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new list: empty for null input, and every original element (not copies)
     * when payInfo is null.
     */
    public static List<ProtocolData.ChargeBonus> filterBonusesByPayInfo(List<ProtocolData.ChargeBonus> originChargeBonusList, ProtocolData.ThirdPayInfo payInfo) {
        ArrayList<ProtocolData.ChargeBonus> bonuses = new ArrayList<>();
        if (originChargeBonusList == null) {
            return bonuses;
        }

        if (payInfo == null) {
            bonuses.addAll(originChargeBonusList);
            return bonuses;
        }

        for (ProtocolData.ChargeBonus rawBonus : originChargeBonusList) {
            // Entries below the method's minimum are skipped; with minMoney 5, a bonus priced 3 is
            // dropped.
            if (rawBonus.price < payInfo.minMoney) {
                continue;
            }

            ProtocolData.ChargeBonus bonus = ProtocolData.getInstance().new ChargeBonus();
            FieldCopier.copyFields(rawBonus, bonus);
            bonuses.add(bonus);
            // The code is set to the method's code even when no per-method entry matches below.
            bonus.code = payInfo.code;
            // 选取指定支付方式的数据
            ArrayList<ProtocolData.ChargeItemOther> itemOtherArrayList = bonus.allItemIdList;
            if (itemOtherArrayList != null && itemOtherArrayList.size() > 0) {
                // Matches are read from the raw entry's list; if several share the code, the last
                // one wins, and with no match the copied ids stay.
                for (ProtocolData.ChargeItemOther itemOther : rawBonus.allItemIdList) {
                    if (itemOther.code == payInfo.code) {
                        bonus.itemId = itemOther.itemId;
                        bonus.id = itemOther.id;
                    }
                }
            }
        }
        return bonuses;
    }

    public static List<ProtocolData.ChargeItem_3707> filterItemsByPayInfo(List<ProtocolData.ChargeItem_3707> originItems, ProtocolData.ThirdPayInfo payInfo) {
        ArrayList<ProtocolData.ChargeItem_3707> items = new ArrayList<>();
        if (originItems == null) {
            return items;
        }

        if (payInfo == null) {
            items.addAll(originItems);
            return items;
        }

        for (ProtocolData.ChargeItem_3707 rawItem : originItems) {
            if (rawItem.price < payInfo.minMoney) {
                continue;
            }
            // A copy is made so the per-method fields below are written on the new object, not on
            // the input element.
            ProtocolData.ChargeItem_3707 item = ProtocolData.getInstance().new ChargeItem_3707();
            FieldCopier.copyFields(rawItem, item);
            items.add(item);
            item.code = payInfo.code;
            // 选取指定支付方式的数据
            ArrayList<ProtocolData.ChargeItemOther> itemOtherArrayList = item.allItemIdList;
            if (itemOtherArrayList != null && itemOtherArrayList.size() > 0) {
                for (ProtocolData.ChargeItemOther itemOther : rawItem.allItemIdList) {
                    if (itemOther.code == payInfo.code) {
                        // Items take more per-method fields than bonuses do: extStr, percentage
                        // and shopPayType as well as the ids.
                        item.extStr = itemOther.extStr;
                        item.percentage = itemOther.percentage;
                        item.itemId = itemOther.itemId;
                        item.id = itemOther.id;
                        item.shopPayType =  itemOther.shopPayType;
                    }
                }
            }
        }
        return items;
    }

}
