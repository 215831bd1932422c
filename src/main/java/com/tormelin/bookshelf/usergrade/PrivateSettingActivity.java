/*
 * Builds one check box per privacy key, each starting from the value stored locally under
 * "private_" plus the key. A click posts the new state under action 610 on the thread pool. Only a
 * successful reply stores the new state; any other outcome flips the box back.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageManager2;

/**
 * Privacy switches: show my reading records, accept private messages. A change is posted (610)
 * and kept locally; a failed post puts the switch back.
 */
public class PrivateSettingActivity extends BaseActivity {
    /**
     * KEYS and LABELS pair up by index, and each key serves both as the request parameter and,
     * with its prefix, as the storage key.
     */
    private static final String[] KEYS = {"ShowReadRecord", "AcceptMessage"};
    private static final int[] LABELS = {R.string.private_show_records, R.string.private_accept_messages};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            final CheckBox box = new CheckBox(this);
            box.setText(LABELS[i]);
            // When nothing is stored, the default 1 shows the switch as on.
            box.setChecked(StorageManager2.getInstance().getInt("private_" + key, 1) == 1);
            // The box has already toggled when the click arrives, so isChecked() is the new state
            // to send.
            box.setOnClickListener(v -> post(box, key, box.isChecked()));
            root.addView(box);
        }
        setContentView(root);
    }

    private void post(final CheckBox box, final String key, final boolean on) {
        new AsyncTask<Object, Object, ProtocolData.BaseResponse>() {
            @Override
            protected ProtocolData.BaseResponse doInBackground(Object... params) {
                return new DataRequestManager(Looper.getMainLooper()).loadFromCache(RefreshType.ACT, 610,
                        new NetWriter().append(key, on ? 1 : 0).url(610), ProtocolData.BaseResponse.class);
            }

            @Override
            protected void onPostExecute(ProtocolData.BaseResponse r) {
                if (r != null && r.resultState == BaseNdData.RESULT_SUCCSSED) {
                    StorageManager2.getInstance().putInt("private_" + key, on ? 1 : 0);
                } else {
                    // Restores the state from before the click, since the box itself already shows
                    // the new one.
                    box.setChecked(!on);
                    ToastUtil.show(R.string.bind_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
