/*
 * Starts a sign-in for a logged-in user; anyone else is sent to login.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.Button;

import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * The sign-in button: signs in when logged in, else opens the login.
 */
public class SignInButtonClickListener implements View.OnClickListener {
    private final StyleSignInView formView;
    private final Button button;

    public SignInButtonClickListener(StyleSignInView formView, Button button) {
        this.formView = formView;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (SessionManager.isLoggedIn()) {
            // Disabled before the request so repeated taps cannot start a second sign-in; this
            // listener never enables it again.
            button.setEnabled(false);
            formView.requestSignIn();
        } else {
            formView.gotoLogin();
        }
    }
}
