/*
 * Drives the recharge retention flow for one activity. The activity forwards its results to
 * handleActivityResult. When a pay request returns result 772 with data, the pay parameters from
 * the extras are stored and protocol 3709 is requested. RetentionDataCallback then shows either
 * the retention dialog created here or a confirm dialog, depending on the response type. Both
 * dialogs build a recharge URL from the stored parameters and run it on the activity.
 */
package com.tormelin.recharge.retention;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormelin.BaseActivity;
import com.tormelin.analytics.Analytics;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class RechargeRetentionHelper {

    /**
     * Fragment tag used when RetentionDataCallback shows the dialog.
     */
    String dialogTag = "remain";
    /**
     * Default "0" lets parseInt succeed before any pay result has been stored.
     */
    String paySourceId = "0";
    ProtocolData.Response_3709 response;
    /**
     * Weak, so the helper never keeps a finished activity alive. Every use checks for null.
     */
    WeakReference<BaseActivity> activityRef;
    RechargeRetentionDialog dialog;
    int payCode;
    String shopItemId;
    String itemId;
    private String money;
    private String couponId;

    public RechargeRetentionHelper(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        dialog = new RechargeRetentionDialog();
        // The dialog can only close through its own close, do-it or countdown paths, not by
        // tapping outside it or pressing back.
        dialog.setCanceledOutside(false);
        dialog.setDimAmount(0.85f);
        dialog.setCancelableOnBack(false);
        dialog.setDoItListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String flowUrl = "";
                Analytics.trackClick(40020612L);
                // Nothing happens until a 3709 response has been stored.
                if (response != null) {
                    try {
                        // A type 2 response replaces the stored coupon with the response's
                        // ticketId. For example, a ticketId of 55 is sent as "55". Other types
                        // keep couponId. If parsing fails, flowUrl stays empty, and the check
                        // below skips the action.
                        flowUrl = RequestPayNdAction.buildRechargeUrlWithItem(payCode, Integer.parseInt(money),
                                shopItemId, Integer.parseInt(paySourceId), itemId,
                                response.type == 2 ? String.valueOf(response.ticketId) : couponId,
                                response.paySource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (activityRef.get() != null && !TextUtils.isEmpty(flowUrl)) {
                        activityRef.get().executeNdAction(flowUrl);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RequestPayNdAction.REQUEST_CODE_PAY) {
            // Only result 772 for the pay request code starts the flow. Any other result is
            // ignored.
            if (resultCode == 772) {
                if (data != null) {
                    String money = data.getStringExtra("KEY_MONEY");
                    String shopItem = data.getStringExtra("KEY_SHOP_ITEM");
                    String coupon = data.getStringExtra("KEY_COUPON");
                    String itemId = data.getStringExtra("KEY_ITEM_ID");
                    String paySourceId = data.getStringExtra("KEY_ID");
                    // A missing code defaults to 0.
                    int payCode = data.getIntExtra("KEY_CODE", 0);
                    setPayParams(payCode, money, coupon, itemId, shopItem, paySourceId);
                }
            }
        }
    }

    /**
     * The fields are stored before the request, because the do-it listener and
     * DialogButtonListener read them when a button is pressed.
     */
    private void setPayParams(int payCode, String money, String couponId, String itemId, String shopItemId, String paySourceId) {
        this.payCode = payCode;
        this.money = money;
        this.couponId = couponId;
        this.itemId = itemId;
        this.shopItemId = shopItemId;
        this.paySourceId = paySourceId;

        requestRetentionData(money, couponId);
    }

    private void requestRetentionData(String money, String couponId) {
        NetWriter writer = new NetWriter();
        // An empty coupon or shop item is sent as "0". Money is sent as given.
        writer.append("couponId", TextUtils.isEmpty(couponId) ? "0" : couponId);
        writer.append("money", money);
        writer.append("shopItemId", TextUtils.isEmpty(shopItemId) ? "0" : shopItemId);

        String url = writer.url(3709);
        // A new requester is created for each request. The callback captures this call's money and
        // coupon.
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3709, url,
                ProtocolData.Response_3709.class, null, null, new RetentionDataCallback(this, money, couponId), true);
    }

}
