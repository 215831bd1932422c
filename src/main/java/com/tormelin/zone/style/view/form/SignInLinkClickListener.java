package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * The gift link before login opens the login.
 */
public class SignInLinkClickListener implements View.OnClickListener {
    private final StyleSignInView formView;

    public SignInLinkClickListener(StyleSignInView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(View v) {
        formView.gotoLogin();
    }
}
