/*
 * Adds a coin shop entry line at the end of the pay panel, hidden until bindData gets a non-empty
 * shop screen; a tap goes to the listener's onCoinShopClick. release hides it again and asks the
 * listener to refresh, and applyTheme colors it for day or night.
 */
package com.tormelin.bookread.text.readfile;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;

/**
 * The coin shop entry of the pay panel, shown when the server names a shop screen; a tap asks
 * the panel to open the coin shop.
 */
public class ShopController {

    public interface ShopListener {
        void onRefresh();

        void onItemClick(View view, ProtocolData.ChargeItem_3707 item, ProtocolData.ThirdPayInfo thirdPayInfo, String scene);

        void onBonusClick(View view, ProtocolData.ChargeBonus bonus, ProtocolData.ThirdPayInfo thirdPayInfo, String scene);

        void onCoinShopClick(View view);
    }

    private final TextView entry;
    private final ShopListener listener;

    public ShopController(LinearLayout panel, final ShopListener listener) {
        this.listener = listener;
        entry = new TextView(panel.getContext());
        entry.setText(R.string.coin_shop_entry);
        // Starts hidden, so the panel gives it no space until a shop screen is bound.
        entry.setVisibility(View.GONE);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCoinShopClick(v);
            }
        });
        panel.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isVisible() {
        return entry.getVisibility() == View.VISIBLE;
    }

    /** Hides the entry; the panel is laid out again. */
    public void release() {
        // Only a shown entry triggers onRefresh, so repeated release calls relayout the panel
        // once.
        if (isVisible()) {
            entry.setVisibility(View.GONE);
            listener.onRefresh();
        }
    }

    public void applyTheme() {
        entry.setTextColor(AppSettings.getInstance().isNightMode() ? 0xff8f9094 : 0xff333333);
    }

    public void bindData(String shopScreen) {
        // A null or empty shop screen hides the entry; unlike release, this path does not call
        // onRefresh.
        entry.setVisibility(TextUtils.isEmpty(shopScreen) ? View.GONE : View.VISIBLE);
    }
}
