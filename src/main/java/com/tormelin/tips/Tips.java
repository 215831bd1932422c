package com.tormelin.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.tormelin.R;

/**
 * The terms the user must accept at a level. Once accepted, the acceptance is kept and the tips
 * of that level are not shown again.
 */
public class Tips {

    private static final String PREFS = "tips";

    private final Activity activity;
    private final int level;

    Tips(Activity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String acceptedKey() {
        return "accepted_" + level;
    }

    /** True while the tips of this level have not been accepted. */
    public boolean needShow() {
        return !prefs().getBoolean(acceptedKey(), false);
    }

    /** Asks the user to accept; acceptance is stored before the callback hears of it. */
    public void show(final TipsCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.user_privacy)
                .setMessage(R.string.auto_tip_agreement)
                .setCancelable(false)
                .setPositiveButton(R.string.label_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs().edit().putBoolean(acceptedKey(), true).apply();
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.label_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            callback.onKey(keyCode, event);
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                })
                .create();
        dialog.show();
    }
}
