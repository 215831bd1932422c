package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormelin.R;

/** Tells how long the reward ads still cool down (given in seconds). */
public class AdColdTimeDialog {
    private final AlertDialog dialog;

    public AdColdTimeDialog(Activity activity, int seconds) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.ad_cold_time, seconds / 60, seconds % 60))
                .setPositiveButton(R.string.common_btn_confirm, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
