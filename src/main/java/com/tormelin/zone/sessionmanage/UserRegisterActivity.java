/*
 * Registration screen that shows the account id from the GetResult extra, asks for a password and
 * starts RegisterTask with both. onRegisterSuccess returns RESULT_OK with the same account under
 * GetResult and then closes the screen.
 */
package com.tormelin.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.zone.sessionmanage.action.RegisterTask;

/**
 * Registers the account id handed over in "GetResult" with a password and signs in with it.
 */
public class UserRegisterActivity extends BaseActivity {
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        // A missing extra leaves account null, and that null reaches both the label and
        // RegisterTask.
        account = getIntent().getStringExtra("GetResult");
        ((TextView) findViewById(R.id.register_account)).setText(account);
        final EditText passwordView = (EditText) findViewById(R.id.register_password);
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordView.getText().toString();
                // Only an empty password is rejected here, and the toast used is the
                // password-too-short message.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(R.string.session_message_password_length_below_error);
                    return;
                }
                new RegisterTask(UserRegisterActivity.this, true, account, password, true, true).execute();
            }
        });
    }

    /** Called by RegisterTask with the session it signed in. */
    public void onRegisterSuccess(UserSession session) {
        ToastUtil.showToast(R.string.session_message_loginSuccess);
        Intent result = new Intent();
        // The account goes back under the same extra key it arrived with.
        result.putExtra("GetResult", account);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
