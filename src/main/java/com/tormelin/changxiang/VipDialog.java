/*
 * Builds a dialog that lists the charge items of a 10301 response, with a pay button below the
 * list. The adapter holds both the items and the current pick. The constructor picks one item,
 * clamped into range, and each row click replaces the pick with the item tagged on that row. Pay
 * sends the first picked item to the listener and dismisses the dialog. Any dismissal, including
 * the one after pay, calls onClose.
 */
package com.tormelin.changxiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The charge items of a VIP plan (protocol 10301), one of them chosen (selectIndex at first); pay
 * hands the chosen item to the listener. Closing the dialog tells the listener too.
 */
public class VipDialog extends Dialog {
    /** Pays for the chosen item, or learns that the dialog closed. */
    public interface PayListener {
        void onPay(int code, String shopItemId, String itemId, int money, String oldItemId, String oldToken, int upgradeMode);

        void onClose();
    }

    private final VipChargeAdapter adapter;
    private PayListener listener;
    private long trackPosition;

    public VipDialog(Activity activity, ProtocolData.Response_10301 response, int selectIndex) {
        super(activity);
        adapter = new VipChargeAdapter(activity);
        ArrayList<ProtocolData.Response_10301_ChargeItem> items = response.chargeItems;
        if (items != null && !items.isEmpty()) {
            adapter.setDataArray(items);
            // Clamps the index: with 3 items, -2 gives item 0 and 7 gives item 2.
            adapter.setSelectItem(items.get(Math.max(0, Math.min(selectIndex, items.size() - 1))));
        }
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item that the adapter stored under the row's style_click_wrap_data
                // tag.
                adapter.setSelectItem((ProtocolData.Response_10301_ChargeItem) v.getTag(R.id.style_click_wrap_data));
            }
        });
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /** The position reported when the dialog shows. */
    public void setTrackPosition(long position) {
        trackPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        layout.addView(list);
        Button pay = new Button(getContext());
        pay.setText(R.string.vip_recharge);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pick or no listener yet, the button does nothing and the dialog stays
                // open.
                if (adapter.getSelectItems().isEmpty() || listener == null) {
                    return;
                }
                ProtocolData.Response_10301_ChargeItem item = adapter.getSelectItems().get(0);
                // The last three arguments are fixed: empty old item, empty old token and upgrade
                // mode 0.
                listener.onPay(item.code, item.shopItemId, item.itemId, item.money, "", "", 0);
                // Dismissing fires the dismiss listener below, so a payment is followed by onClose
                // too.
                dismiss();
            }
        });
        layout.addView(pay);
        setContentView(layout);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Tracking runs in onCreate, so setTrackPosition must come before the dialog first shows;
        // zero or negative skips it.
        if (trackPosition > 0) {
            Analytics.trackPosition(trackPosition);
        }
    }
}
