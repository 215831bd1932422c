/*
 * Shows charge items in a three-column grid and passes user actions to the presenter, which
 * answers through showPayData. onCreate reads the book id from the intent, wires item taps and the
 * pay button, and asks the presenter to load items for that book. A tapped item is highlighted in
 * the adapter and also stored in the presenter, so both hold the same selection.
 */
package com.tormelin.pay.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.AbsPay2Activity;
import com.tormelin.pay.CoinItemAdapter;

/**
 * The coin shop: the charge items of protocol 3707 for the book (when opened from one), the pay
 * method, and the pay button. After a payment the items load again.
 */
public class CoinShopActivity extends AbsPay2Activity<ShopContract.ShopPresenter> implements ShopContract.ShopView {
    public static final String EXTRA_PARAM = "extra_param";
    /**
     * Same key as EXTRA_PARAM, so a caller using either name sets the same extra.
     */
    public static final String EXTRA_BOOK_ID = EXTRA_PARAM;

    private CoinItemAdapter adapter;
    private TextView payMethodView;
    private String bookId;

    @Override
    protected ShopContract.ShopPresenter createPresenter() {
        return new ShopPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_shop);
        // This is null when the screen is opened without a book. It is passed to loadItems as is.
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        payMethodView = (TextView) findViewById(R.id.coin_shop_pay_method);
        adapter = new CoinItemAdapter(this);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item view carries its ChargeItem_3707 under this tag id. A different object
                // stored there would make the cast throw.
                ProtocolData.ChargeItem_3707 item = (ProtocolData.ChargeItem_3707) v.getTag(R.id.style_click_wrap_data);
                adapter.setSelectItem(item);
                getPresenter().saveSelectedItem(item);
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.coin_shop_items);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
        findViewById(R.id.coin_shop_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().pay();
            }
        });
        bindChargeTips((TextView) findViewById(R.id.coin_shop_charge_tips));
        getPresenter().loadItems(bookId);
    }

    @Override
    public void showPayData(ProtocolData.Response_3707 response, ProtocolData.ChargeItem_3707 defaultItem, ProtocolData.ThirdPayInfo payInfo) {
        // The waiting indicator is hidden first, so it goes away even when the response is null.
        hideWaiting();
        // A null response or a null item list keeps the items the grid already shows.
        if (response != null && response.items != null) {
            adapter.setDataArray(response.items);
        }
        // The default item is applied the same way as a tap, so the adapter and the presenter
        // agree on the selection.
        if (defaultItem != null) {
            adapter.setSelectItem(defaultItem);
            getPresenter().saveSelectedItem(defaultItem);
        }
        // Without pay info, the pay method text is cleared to empty.
        payMethodView.setText(payInfo == null ? "" : payInfo.tip);
    }

    @Override
    protected void onPayCheck() {
        // Reloads with the same book id that onCreate used.
        getPresenter().loadItems(bookId);
    }
}
