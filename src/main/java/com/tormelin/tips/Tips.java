package com.tormelin.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tormelin.R;
import com.tormelin.home.PrivacyDialog2;
import com.tormelin.storage.StorageManager2;

/**
 * The terms the user must accept at a level. Acceptance is the privacy agreement that
 * PrivacyDialog2 keeps; once agreed, the tips are not shown again.
 */
public class Tips {

    private final Activity activity;
    private final int level;

    Tips(Activity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    /** True while the tips of this level have not been accepted. */
    public boolean needShow() {
        return !StorageManager2.getDefault().getBoolean(PrivacyDialog2.AGREED_PRIVACY_KEY, false);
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
                        PrivacyDialog2.setAgreed(true);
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
