/*
 * Holds the details of one payment in public fields that start empty or zero: ids, currency,
 * amounts, status flags and a list of item sizes. getInstance creates a shared instance on first
 * use. addItem appends item sizes as inner PayItemSize objects tied to this instance.
 */
package com.ralmetix.app;

import android.graphics.Bitmap;

import com.ralmetix.util.PayImageCallback;

import java.util.ArrayList;

public class PayDetails implements PayImageCallback {
    private static PayDetails instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PayDetails getInstance() {
        if (instance == null)
            instance = new PayDetails();
        return instance;
    }

    /**
     * Non-static inner class, so each size needs an enclosing PayDetails, which addItem supplies.
     */
    public class PayItemSize {
        public int width;
        public int height;

        public PayItemSize(int w, int h) {
            width = w;
            height = h;
        }
    }

    public String orderId;
    public String productId;
    public String currency;
    public int status;
    public double amount;
    public int count;
    public double price;
    public int type;
    public int channel;
    public Boolean paid;
    public ArrayList<PayItemSize> items;

    public PayDetails() {
        orderId = "";
        productId = "";
        currency = "";
        status = 0;
        amount = 0;
        count = 0;
        price = 0.0;
        type = 0;
        channel = 0;
        paid = false;
        items = new ArrayList<PayItemSize>();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int statusCode) {

    }

    public void addItem(int w, int h) {
        PayItemSize ps = new PayItemSize(w, h);
        items.add(ps);
    }
}
