/*
 * On creation, builds a vertical layout with a balance line, loads the book's reward data and adds
 * one button per amount. A tap below 20 only shows a hint. Otherwise it shows a waiting indicator
 * and sends the reward. Success lowers the shown balance, dispatches the response, returns
 * RESULT_OK and closes. Both requests share one request manager and a listener base that hides the
 * indicator and toasts error codes.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Rewards a book's author: the balance and preset amounts come from 40010, a pick is sent as
 * 40006 (BookId, RewardNum). The 40006 response goes to "reward_callback" as "action_data".
 */
public class DeatilRewardActivity extends BaseActivity {
    private String bookId;
    /**
     * Taken from the response's coin field and then lowered locally after each success, without
     * reloading.
     */
    private int balance;
    private TextView balanceView;
    /**
     * The balance view is added first, so the reward buttons follow it in response order.
     */
    private LinearLayout root;
    private final DataRequestManager manager = new DataRequestManager();

    /**
     * The caller gets RESULT_OK only after a successful reward; leaving in any other way keeps the
     * default cancelled result.
     */
    public static void startForResult(Activity activity, String bookId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DeatilRewardActivity.class).putExtra("bookId", bookId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent to the server as read, even if the extra is absent.
        bookId = getIntent().getStringExtra("bookId");
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        balanceView = new TextView(this);
        root.addView(balanceView);
        setContentView(root);
        setTitle(R.string.reward_title);
        manager.loadAsyncWithCache(RefreshType.ACT, 40010, new NetWriter().append("bookId", bookId).url(40010),
                ProtocolData.Response_40010.class, null, null, new Listener<ProtocolData.Response_40010>() {
                    @Override
                    public void onPulled(int type, ProtocolData.Response_40010 r, LoadOptions options) {
                        // On a null or failed response it toasts the server's message, or a
                        // fallback string when there is no response, and adds no buttons.
                        if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED) {
                            ToastUtil.show(r == null ? getString(R.string.bind_failed) : r.errMsg);
                            return;
                        }
                        balance = r.coin;
                        balanceView.setText(getString(R.string.reward_balance, balance));
                        // With no reward list, only the balance line shows.
                        if (r.rewards != null) {
                            for (final ProtocolData.RewardItem item : r.rewards) {
                                Button b = new Button(DeatilRewardActivity.this);
                                b.setText(String.valueOf(item.reward));
                                // Each button captures its own item, so a tap sends that button's
                                // amount.
                                b.setOnClickListener(v -> send(item.reward));
                                root.addView(b);
                            }
                        }
                    }
                }, true);
    }

    private void send(final int amount) {
        // Amounts below 20 are refused before any request: 10 shows the hint, 20 is sent.
        if (amount < 20) {
            ToastUtil.show(R.string.reward_min_hint);
            return;
        }
        // Shown before the request; onPulled and onError both hide it, and onException hands off
        // to the helper.
        showWaiting(0);
        String url = new NetWriter().append("BookId", bookId).append("RewardNum", amount).url(40006);
        manager.loadAsyncWithCache(RefreshType.ACT, 40006, url, ProtocolData.Response_40006.class, null, null,
                new Listener<ProtocolData.Response_40006>() {
                    @Override
                    public void onPulled(int type, ProtocolData.Response_40006 r, LoadOptions options) {
                        hideWaiting();
                        if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED) {
                            ToastUtil.show(r == null ? getString(R.string.bind_failed) : r.errMsg);
                            return;
                        }
                        ToastUtil.show(r.msg);
                        // Example: a balance of 100 and a reward of 50 show 50.
                        balance -= amount;
                        balanceView.setText(getString(R.string.reward_balance, balance));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("action_data", r);
                        // Dispatched before finish, so listeners get the response while this
                        // screen still exists.
                        ActivityTracker.getInstance().dispatch("reward_callback", bundle);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, true);
    }

    /**
     * An inner, non-static class, so onError can call the activity's hideWaiting.
     */
    private abstract class Listener<T> implements DataListener<T> {
        @Override
        public void onError(int type, int resultId, LoadOptions options) {
            hideWaiting();
            ToastUtil.showErrorCode(resultId);
        }

        @Override
        public void onException(int type, int resultId, LoadOptions options, Throwable e) {
            // Exceptions are passed on with this listener, so the helper can call back into it.
            DataListenerHelper.dispatchException(this, type, resultId, options, e);
        }
    }
}
