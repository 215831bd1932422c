/*
 * Takes an email address, prefilled from the "eMail" extra, and checks its form locally before
 * sending it in a request built by NetWriter. While the request runs on the AsyncTask thread pool,
 * a waiting indicator is shown. onPostExecute handles the answer on the main thread: on success it
 * stores the address on the current session and returns it as the activity result.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

/** Binds an email address to the account (609). Extra and result extra: "eMail". */
public class MailBindingActivity extends BaseActivity implements View.OnClickListener {
    private EditText mailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mailEdit = new EditText(this);
        mailEdit.setHint(R.string.bind_mail_hint);
        mailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A missing extra gives null, which leaves the field empty.
        mailEdit.setText(getIntent().getStringExtra("eMail"));
        Button bindButton = new Button(this);
        bindButton.setText(R.string.common_btn_confirm);
        bindButton.setOnClickListener(this);
        root.addView(mailEdit);
        root.addView(bindButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed before checking and sending, so surrounding spaces neither fail the
        // pattern nor go into the request.
        final String mail = mailEdit.getText().toString().trim();
        // Input that does not match shows the hint text as a toast and sends nothing.
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            ToastUtil.show(R.string.bind_mail_hint);
            return;
        }
        showWaiting(0);
        new AsyncTask<Object, Object, ProtocolData.BaseResponse>() {
            @Override
            protected ProtocolData.BaseResponse doInBackground(Object... params) {
                // Runs off the main thread. The address goes into the "EMail" field of the request
                // that NetWriter builds for 609, and the parsed BaseResponse is returned.
                return new DataRequestManager(Looper.getMainLooper()).loadFromCache(RefreshType.ACT, 609,
                        new NetWriter().append("EMail", mail).url(609), ProtocolData.BaseResponse.class);
            }

            @Override
            protected void onPostExecute(ProtocolData.BaseResponse r) {
                // The indicator is hidden first, so it goes away on failure as well as on success.
                hideWaiting();
                // A null response, or any state other than success, counts as failure. The
                // server's errMsg is shown when present, otherwise the generic failure text.
                if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED) {
                    ToastUtil.show(r == null || TextUtils.isEmpty(r.errMsg) ? getString(R.string.bind_failed) : r.errMsg);
                    return;
                }
                UserSession session = SessionManager.getCurrentSession();
                if (session != null) {
                    session.setEmail(mail);
                }
                // The caller's own intent comes back with "eMail" set to the bound address. A
                // caller that used startActivity, as BindAccountActivity does, gets no result and
                // relabels its rows in onResume instead.
                setResult(RESULT_OK, getIntent().putExtra("eMail", mail));
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
