/*
 * Binds a phone number in two steps through one click handler. The send button asks for an SMS
 * code, and the confirm button, told apart by its R.id.submit id, posts the number with the code.
 * Each request runs on the thread pool behind a waiting dialog. onPostExecute then shows an error
 * toast, disables the send button, or finishes with the phone.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionHelper;

/**
 * Binds a phone number to the account: the code is sent by SMS (608), then number and code are
 * posted (607) and the session is reloaded. Extras: "phone", "account"; RESULT_OK returns "phone".
 */
public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Kept as a field so that a successful code request can disable it.
     */
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneEdit = new EditText(this);
        phoneEdit.setHint(R.string.bind_phone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Pre-filled from the "phone" extra; a missing extra leaves the field empty.
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        codeEdit = new EditText(this);
        codeEdit.setHint(R.string.bind_code_hint);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        sendButton = new Button(this);
        sendButton.setText(R.string.bind_send_code);
        sendButton.setOnClickListener(this);
        Button bindButton = new Button(this);
        // onClick compares against this id, and any other view, such as the send button, counts as
        // a code request.
        bindButton.setId(R.id.submit);
        bindButton.setText(R.string.common_btn_confirm);
        bindButton.setOnClickListener(this);
        root.addView(phoneEdit);
        root.addView(codeEdit);
        root.addView(sendButton);
        root.addView(bindButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.bind_phone_hint);
            return;
        }
        final boolean bind = v.getId() == R.id.submit;
        final String code = codeEdit.getText().toString().trim();
        // The code is required only for binding; a code request sends the number alone.
        if (bind && TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.bind_code_hint);
            return;
        }
        showWaiting(0);
        new AsyncTask<Object, Object, ProtocolData.BaseResponse>() {
            @Override
            protected ProtocolData.BaseResponse doInBackground(Object... params) {
                NetWriter writer = new NetWriter().append("Phone", phone);
                if (bind) {
                    writer.append("SMSCode", code);
                }
                // 607 binds and 608 sends the code; the writer gets "SMSCode" only in the bind
                // case.
                int act = bind ? 607 : 608;
                ProtocolData.BaseResponse r = new DataRequestManager(Looper.getMainLooper())
                        .loadFromCache(RefreshType.ACT, act, writer.url(act), ProtocolData.BaseResponse.class);
                // The session is reloaded on the worker thread only after a successful bind,
                // before the response reaches onPostExecute.
                if (bind && r != null && r.resultState == BaseNdData.RESULT_SUCCSSED) {
                    new SessionHelper(PhoneBindingActivity.this).loadSession(null, null);
                }
                return r;
            }

            @Override
            protected void onPostExecute(ProtocolData.BaseResponse r) {
                hideWaiting();
                if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED) {
                    // Falls back to the generic failure text when there is no response or the
                    // server gave no errMsg.
                    ToastUtil.show(r == null || TextUtils.isEmpty(r.errMsg) ? getString(R.string.bind_failed) : r.errMsg);
                } else if (!bind) {
                    // Once a code has been sent the button stays disabled for the rest of this
                    // screen's life.
                    sendButton.setEnabled(false);
                    ToastUtil.show(R.string.bind_code_sent);
                } else {
                    // The phone goes back in the launching intent itself, with "phone" overwritten
                    // by the trimmed value.
                    setResult(RESULT_OK, getIntent().putExtra("phone", phone));
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
