package com.tormelin.tips;

import android.view.KeyEvent;

/** Told what the user did with a shown tip. */
public interface TipsCallback {

    void onKey(int keyCode, KeyEvent event);

    void onCancel();

    void onConfirm();
}
