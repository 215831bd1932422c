/*
 * Builds one button for each amount when the screen is created. A tap appends "num" to the url
 * extra and posts it as request 7001, and an anonymous listener handles the answer. A missing url
 * closes the screen without a request. A failed answer shows its message and leaves the screen
 * open. Only a successful answer is dispatched and closes the screen. The rest of the class reads
 * the key, amounts and title only through the three protected hooks.
 */
package com.tormelin.bookread.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/**
 * Picks an amount and posts the book's user action (the ndAction url extra plus "num") as 7001.
 * On success the response goes to the tracker's callback as "action_data" and the screen closes
 * with RESULT_OK. The reward version; tickets and hastening differ in key, amounts and title.
 */
public class ReWardActivity extends BaseActivity {
    /**
     * The amounts in the order their buttons appear; each one is both a button's label and the num
     * value it sends.
     */
    private static final int[] AMOUNTS = {100, 500, 1000, 5000};

    protected String callbackKey() {
        return "reward_callback";
    }

    protected int[] amounts() {
        return AMOUNTS;
    }

    protected int titleRes() {
        return R.string.reward_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setTitle(titleRes());
        // Each lambda captures its own final amount, so the button labelled 500 always sends
        // num=500.
        for (final int amount : amounts()) {
            Button b = new Button(this);
            b.setText(String.valueOf(amount));
            b.setOnClickListener(v -> send(amount));
            root.addView(b);
        }
        setContentView(root);
    }

    private void send(int amount) {
        String url = getIntent().getStringExtra(ReaduserdoNdAction.NDACTION_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The separator depends on an existing query: "x?a=1" becomes "x?a=1&num=500", and "x"
        // becomes "x?num=500".
        url = UrlUtil.buildUrl(url + (url.contains("?") ? "&" : "?") + "num=" + amount);
        // onPulled and onError hide this waiting indicator again.
        showWaiting(0);
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 7001, url, ProtocolData.Response_7001.class, null,
                null, new DataListener<ProtocolData.Response_7001>() {
                    @Override
                    public void onPulled(int type, ProtocolData.Response_7001 r, LoadOptions options) {
                        hideWaiting();
                        // A null response only ends the waiting; nothing is shown and the screen
                        // stays open.
                        if (r == null) {
                            return;
                        }
                        if (r.resultState != BaseNdData.RESULT_SUCCSSED) {
                            ToastUtil.show(r.errMsg);
                            return;
                        }
                        ToastUtil.show(r.message);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("action_data", r);
                        // The tracker hands the response to whatever is registered under
                        // callbackKey(), and the caller then also gets RESULT_OK.
                        ActivityTracker.getInstance().dispatch(callbackKey(), bundle);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int type, int resultId, LoadOptions options) {
                        hideWaiting();
                        ToastUtil.showErrorCode(resultId);
                    }

                    @Override
                    public void onException(int type, int resultId, LoadOptions options, Throwable e) {
                        // Exceptions go to the shared helper along with this listener.
                        DataListenerHelper.dispatchException(this, type, resultId, options, e);
                    }
                }, true);
    }
}
