package com.tormelin.pay.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmetix.app.PayActivity;
import com.ralmetix.app.PayManager;
import com.ralmetix.util.PayConfig;
import com.tormelin.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge tab: one row per amount of each pay channel the pay config offers on this device;
 * a row opens that channel's pay screen for the amount.
 */
public class MoneyPickActivity extends BaseActivity {
    /**
     * Request code for the pay screen. onActivityResult only acts on replies that carry this code.
     */
    private static final int REQUEST_PAY = 99;

    /**
     * Filled in place by the pay manager. Each method's products are then expanded into rows.
     */
    private final List<PayConfig.PayMethodInfo> methods = new ArrayList<>();
    /**
     * rowMethods, rowProducts and the adapter's rows are parallel lists: index i in each belongs
     * to list row i. This lets a click position pick the channel and product directly.
     */
    private final List<PayConfig.PayMethodInfo> rowMethods = new ArrayList<>();
    private final List<PayConfig.ProductInfo> rowProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // Example: channels with 2 and 3 products give 5 rows. Rows 0 and 1 belong to the first
        // channel, rows 2 to 4 to the second.
        PayManager.fillAvailableChannels(methods);
        List<String> rows = new ArrayList<>();
        for (PayConfig.PayMethodInfo method : methods) {
            for (PayConfig.ProductInfo product : method.products) {
                rowMethods.add(method);
                rowProducts.add(product);
                rows.add(method.title + "  " + product.productName);
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayConfig.ProductInfo product = rowProducts.get(position);
                // The amount is the product's minAmount clamped at 0 and turned into text: -5
                // becomes "0", 30 stays "30". minVersion comes from the channel of the clicked
                // row.
                PayActivity.startPay(MoneyPickActivity.this, REQUEST_PAY, rowMethods.get(position).minVersion,
                        String.valueOf(Math.max(product.minAmount, 0)), "", 0, 0, product.productId, product.productName);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to this request sets RESULT_OK on this screen. Any other reply
        // leaves the result unchanged.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
