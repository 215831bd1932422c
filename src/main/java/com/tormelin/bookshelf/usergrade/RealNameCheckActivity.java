/*
 * Collects a name and an identity number and posts them, with the "account" extra, under action
 * 1024 on the thread pool while a waiting dialog shows. On success it sets RESULT_OK and closes. A
 * missing response or a failed state keeps the screen open with a toast.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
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

/**
 * Real-name check: name and identity number are posted (1024); RESULT_OK only when the server
 * accepts them. Extras: "phone", "account".
 */
public class RealNameCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.real_name_hint);
        final EditText idNumber = new EditText(this);
        idNumber.setHint(R.string.real_id_hint);
        Button ok = new Button(this);
        ok.setText(R.string.common_btn_confirm);
        // Both fields are trimmed before submit checks them, so input made only of spaces counts
        // as empty.
        ok.setOnClickListener(v -> submit(name.getText().toString().trim(), idNumber.getText().toString().trim()));
        root.addView(name);
        root.addView(idNumber);
        root.addView(ok);
        setContentView(root);
    }

    private void submit(final String name, final String idNumber) {
        // Either empty field shows the identity hint, and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            ToastUtil.show(R.string.real_id_hint);
            return;
        }
        // The waiting dialog is hidden again in onPostExecute on every outcome.
        showWaiting(0);
        new AsyncTask<Object, Object, ProtocolData.BaseResponse>() {
            @Override
            protected ProtocolData.BaseResponse doInBackground(Object... params) {
                NetWriter writer = new NetWriter().append("Name", name).append("IdCard", idNumber)
                        .append("Account", String.valueOf(getIntent().getStringExtra("account")));
                return new DataRequestManager(Looper.getMainLooper()).loadFromCache(RefreshType.ACT, 1024,
                        writer.url(1024), ProtocolData.BaseResponse.class);
            }

            @Override
            protected void onPostExecute(ProtocolData.BaseResponse r) {
                hideWaiting();
                // Only the result code is returned; the caller gets no data back.
                if (r != null && r.resultState == BaseNdData.RESULT_SUCCSSED) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Shows the server's errMsg when there is one, otherwise the generic failure
                    // text.
                    ToastUtil.show(r == null || TextUtils.isEmpty(r.errMsg) ? getString(R.string.bind_failed) : r.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
