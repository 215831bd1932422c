package com.tormelin.home;

import android.app.Activity;

import com.tormelin.storage.StorageManager2;

/**
 * The launch privacy consent. It shows the PrivacyDialog prompt and keeps the app-wide answer
 * under hasAgreePrivacyOnDialog, which push and SDK setup wait for.
 */
public class PrivacyDialog2 {
    public static final String AGREED_PRIVACY_KEY = "hasAgreePrivacyOnDialog";

    public interface PrivacyCallback extends PrivacyDialog.PrivacyDialogListener {
    }

    public static void show(Activity activity, final PrivacyCallback callback) {
        PrivacyDialog.show(activity, new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onAgree() {
                setAgreed(true);
                callback.onAgree();
            }

            @Override
            public void onDisagree() {
                setAgreed(false);
                callback.onDisagree();
            }
        });
    }

    public static void setAgreed(boolean agreed) {
        StorageManager2.getDefault().putBoolean(AGREED_PRIVACY_KEY, agreed);
    }
}
