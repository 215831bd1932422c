/*
 * A focusable sheet as wide as the screen. When built, it starts loading the book's reward amounts
 * and adds a labelled button for each one that arrives. A tap sends the amount with the book id
 * and type. Success toasts the server message, dispatches the response and dismisses the sheet.
 * Unlike the reward screen, there is no minimum amount and no waiting indicator.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
 * Bottom sheet for sending a present to a book: the presents (40010's reward items) are listed and
 * a pick is sent as 40006 with the book type; the response goes to "present_callback".
 */
public class PresentPopupWindow extends PopupWindow {
    private final String bookId;
    /**
     * Sent only with the present request, not with the list load.
     */
    private final int bookType;
    private final LinearLayout root;
    private final DataRequestManager manager = new DataRequestManager();

    public PresentPopupWindow(Activity activity, String bookId, int bookType) {
        super(activity);
        this.bookId = bookId;
        this.bookType = bookType;
        // White, so the content stays visible over the transparent window background.
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, focusable and touchable outside, a tap outside the sheet or back
        // dismisses it; transparent so only the white root shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        // Filled in asynchronously, so a sheet shown before the response starts empty and grows.
        manager.loadAsyncWithCache(RefreshType.ACT, 40010, new NetWriter().append("bookId", bookId).url(40010),
                ProtocolData.Response_40010.class, null, null, new Listener<ProtocolData.Response_40010>() {
                    @Override
                    public void onPulled(int type, ProtocolData.Response_40010 r, LoadOptions options) {
                        // A failed response or a missing list leaves the sheet empty with no
                        // message; only onError toasts.
                        if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED || r.rewards == null) {
                            return;
                        }
                        for (final ProtocolData.RewardItem item : r.rewards) {
                            Button b = new Button(root.getContext());
                            // Each label is the present_item string formatted with that item's
                            // amount.
                            b.setText(root.getContext().getString(R.string.present_item, item.reward));
                            b.setOnClickListener(v -> send(item.reward));
                            root.addView(b);
                        }
                    }
                }, true);
    }

    /**
     * No minimum check here: any listed amount is sent as it is.
     */
    private void send(int amount) {
        String url = new NetWriter().append("BookId", bookId).append("RewardNum", amount).append("BookType", bookType)
                .url(40006);
        manager.loadAsyncWithCache(RefreshType.ACT, 40006, url, ProtocolData.Response_40006.class, null, null,
                new Listener<ProtocolData.Response_40006>() {
                    @Override
                    public void onPulled(int type, ProtocolData.Response_40006 r, LoadOptions options) {
                        if (r == null || r.resultState != BaseNdData.RESULT_SUCCSSED) {
                            ToastUtil.show(r == null ? "" : r.errMsg);
                            return;
                        }
                        ToastUtil.show(r.msg);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("action_data", r);
                        ActivityTracker.getInstance().dispatch("present_callback", bundle);
                        // Dismissed only on success; after a failure the sheet stays open for
                        // another pick.
                        dismiss();
                    }
                }, true);
    }

    /**
     * Static, so it holds no reference to the popup; it only toasts error codes and passes
     * exceptions on.
     */
    private abstract static class Listener<T> implements DataListener<T> {
        @Override
        public void onError(int type, int resultId, LoadOptions options) {
            ToastUtil.showErrorCode(resultId);
        }

        @Override
        public void onException(int type, int resultId, LoadOptions options, Throwable e) {
            DataListenerHelper.dispatchException(this, type, resultId, options, e);
        }
    }
}
