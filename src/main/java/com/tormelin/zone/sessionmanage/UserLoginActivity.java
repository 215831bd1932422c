/*
 * Sign-in screen that reads an account and password and runs the login through SessionHelper on a
 * background AsyncTask. Its register button starts GetAccountIdTask instead. If SessionManager
 * already holds a session, its account is filled in. The screen ends with result 21842 and its
 * starting intent after a successful login. It ends the same way when an activity result with
 * request code 1 and RESULT_OK arrives while SessionManager reports a logged-in user.
 */
package com.tormelin.zone.sessionmanage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormelin.BaseActivity;
import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.zone.sessionmanage.action.GetAccountIdTask;

/**
 * Sign-in screen: account and password, or a new account (register). Finishes with result 21842
 * once a session is installed.
 */
public class UserLoginActivity extends BaseActivity {
    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        accountView = (EditText) findViewById(R.id.login_account);
        passwordView = (EditText) findViewById(R.id.login_password);
        UserSession session = SessionManager.getSession();
        // A session whose account is empty leaves the field blank.
        if (session != null && !TextUtils.isEmpty(session.getAccount())) {
            accountView.setText(session.getAccount());
        }
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed, but the password is passed exactly as typed, so spaces
                // in it count.
                login(accountView.getText().toString().trim(), passwordView.getText().toString());
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetAccountIdTask(UserLoginActivity.this, true, true).execute();
            }
        });
    }

    @Override
    public ContentType getActivityType() {
        return ContentType.user_login;
    }

    private void login(final String account, final String password) {
        // An empty account or password fails at once with the generic failure toast, and no
        // network call is made.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.session_message_loginFail);
            return;
        }
        showWaiting(0);
        new AsyncTask<Void, Void, String>() {
            // doInBackground writes ok and onPostExecute reads it afterwards; AsyncTask runs these
            // two steps in that order.
            private boolean ok;

            @Override
            protected String doInBackground(Void... params) {
                SessionHelper helper = new SessionHelper(UserLoginActivity.this);
                // Only a return value of 0 counts as success. The error message is still read on
                // the worker thread, so onPostExecute receives it either way.
                ok = helper.login(account, password) == 0;
                return helper.getErrorMessage();
            }

            @Override
            protected void onPostExecute(String message) {
                // The waiting indicator is hidden before any outcome is shown.
                hideWaiting();
                if (ok) {
                    ToastUtil.showToast(R.string.session_message_loginSuccess);
                    setResult(21842, getIntent());
                    finish();
                } else if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showToast(message);
                } else {
                    ToastUtil.showToast(R.string.session_message_loginFail);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration that signed in closes this screen as a sign-in does.
        if (requestCode == 1 && resultCode == RESULT_OK && SessionManager.isLoggedIn()) {
            setResult(21842, getIntent());
            finish();
        }
    }
}
