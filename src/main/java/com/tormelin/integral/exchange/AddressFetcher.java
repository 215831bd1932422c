/*
 * Reads the stored name, phone and address from private preferences and reports them through the
 * callback on the caller's thread, with no network work.
 */
package com.tormelin.integral.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.integral.address.AddressInfo;

/**
 * Gets the delivery address the user keeps for point exchanges (preferences "integral_address").
 */
public class AddressFetcher {

    public interface Callback {
        void onSuccess(AddressInfo address);

        void onError(String msg);
    }

    public void fetch(Callback callback) {
        SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("integral_address", Context.MODE_PRIVATE);
        AddressInfo info = new AddressInfo();
        // A missing key reads as an empty string.
        info.name = prefs.getString("name", "");
        info.phone = prefs.getString("phone", "");
        info.address = prefs.getString("address", "");
        // Only the address decides success, so an empty name or phone still reaches onSuccess.
        if (TextUtils.isEmpty(info.address)) {
            callback.onError("no delivery address");
        } else {
            callback.onSuccess(info);
        }
    }
}
