package com.ralmetix.widget;

import com.ralmetix.protocol.base.PayConfig;

import java.util.ArrayList;

/**
 * Receives the charge items of a channel; null when the request failed.
 */
public interface ChargeListener {
    void onProductsLoaded(ArrayList<PayConfig.ProductInfo> products);

    void onChargeItemsLoaded(ArrayList<PayConfig.PayParams> items);
}
