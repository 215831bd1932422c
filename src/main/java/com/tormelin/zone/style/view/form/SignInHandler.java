package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the coin animation of a sign-in form once the sign-in is in.
 */
public class SignInHandler extends Handler {
    static final int MSG_SIGNED = 1;
    private final StyleSignInView formView;

    public SignInHandler(StyleSignInView formView) {
        super(Looper.getMainLooper());
        this.formView = formView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SIGNED) {
            formView.startCoinAnimation((String) msg.obj);
        }
    }
}
