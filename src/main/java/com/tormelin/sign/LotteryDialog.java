/*
 * Runs a prize-wheel draw in a window: up to six prizes fill a grid, and pressing the start button
 * begins an endless highlight loop while a draw request is sent. When the server names a prize,
 * the loop is retargeted to slow down and stop on that prize's cell, and the result panel replaces
 * the grid one second later. The animator field doubles as the busy flag: startSpin sets it, the
 * click handler checks it, and only resetSelection clears it, which runs on failure, on an unknown
 * prize and on dismiss.
 */
package com.tormelin.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.window.AbsWindow;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.ColorStateUtil;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class LotteryDialog extends BaseWindow<LotteryDialog.LotteryViewHolder> {
    /**
     * Time per highlighted cell: one loop over the six slots takes 6 × 300 = 1800 ms, and the
     * final spin lasts its step count times this.
     */
    public static final long ANIMATION_DURATION = 300L;

    interface LotteryRefreshListener {
        void refresh();
    }

    public static class LotteryViewHolder implements AbsWindow.ViewHolder {

        private View dismissButton;
        private View watchButton;
        TextView lotteryButton;
        ExpandableHeightGridView lotteryGrid;
        private View resultPanel;
        private View resultButtonPanel;
        private View lotteryPanel;
        TextView lotteryName;
        ImageView lotteryImage;
        View resultAction;
        View resultAction1;

        @Override
        public void bind(View root) {
            lotteryButton = (TextView) root.findViewById(R.id.lottery_btn);
            lotteryButton.setTextColor(ColorStateUtil.createColorStateList(Color.parseColor("#9e9e9e"), Color.parseColor("#8c5621")));
            lotteryGrid = (ExpandableHeightGridView) root.findViewById(R.id.grid_lottery_item);
            this.resultPanel = root.findViewById(R.id.panel_lottery_result);
            this.resultButtonPanel = root.findViewById(R.id.panel_result_btn);
            this.lotteryPanel = root.findViewById(R.id.panel_lotteries);
            lotteryName = (TextView) root.findViewById(R.id.lottery_name);
            this.lotteryImage = (ImageView) root.findViewById(R.id.img_lottery_item);
            this.resultAction = root.findViewById(R.id.result_action);
            this.resultAction1 = root.findViewById(R.id.result_action_1);
            this.dismissButton = root.findViewById(R.id.action_dismiss);
            this.watchButton = root.findViewById(R.id.action_watch);

            this.rootView = root;
        }

        /**
         * Kept so startSpin can post the delayed switch to the result panel on this view.
         */
        private View rootView;
    }


    /**
     * Reply of the last successful draw, read by showResult and its click handlers.
     */
    private ProtocolData.Response_3512 lotteryResult;
    /**
     * The prize the wheel is stopping on; showResult loads its image.
     */
    private ProtocolData.Response_40048_Items selectedItem;

    // 转盘上的格子顺序（按顺时针映射到网格位置）
    final int[] slotOrder = new int[]{0, 1, 2, 5, 4, 3};

    final LotteryAdapter adapter;

    /**
     * Non-null means a draw is running, so the start button ignores clicks until resetSelection
     * clears it.
     */
    ValueAnimator animator;

    private BaseActivity activity;

    public LotteryDialog(BaseActivity activity, ProtocolData.Response_40048 protocol) {
        super(activity);
        this.adapter = new LotteryAdapter(activity);
        this.activity = activity;
        LotteryViewHolder viewHolder = getViewHolder();
        ExpandableHeightGridView gridLottery = viewHolder.lotteryGrid;
        gridLottery.setAdapter(adapter);
        gridLottery.setExpanded(true);
        viewHolder.lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing protocol or one that disallows drawing only shows a hint toast.
                if (protocol == null || !protocol.canLottery) {
                    ToastUtil.showToast(R.string.sign_confirmation_tooltip1, Gravity.CENTER, 0);
                    return;
                }
                // A draw is already in progress.
                if (animator != null) {
                    return;
                }
                // The loop starts before the request so the wheel moves while waiting, and
                // spinToIndex later reads the running animator's value, so startSpin must come
                // first.
                startSpin();
                requestLottery();
            }
        });

        // Opens the protocol's award log link; showLotteryItems hides this button when that link
        // is empty.
        viewHolder.resultAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryDialog.this.activity.executeNdAction(protocol.awardLog);
            }
        });
        showLotteryItems(protocol);
    }

    private void showLotteryItems(ProtocolData.Response_40048 protocol) {
        List<ProtocolData.Response_40048_Items> items = protocol.items;
        // Only six slots exist in slotOrder, so extra prizes are cut; subList is a view of the
        // protocol's list, not a copy.
        if (items.size() > 6) {
            items = items.subList(0, 6);
        }

        adapter.setDataArray(items);

        LotteryViewHolder viewHolder = getViewHolder();
        // Initial state: grid visible, result hidden, and the start button's background shows
        // whether drawing is allowed.
        viewHolder.resultPanel.setVisibility(View.GONE);
        viewHolder.lotteryPanel.setVisibility(View.VISIBLE);
        viewHolder.lotteryButton.setBackgroundResource(protocol.canLottery ? R.drawable.btn_start_lottery : R.drawable.btn_start_lottery_disable);
        viewHolder.resultAction1.setVisibility(StringUtil.isEmpty(protocol.awardLog) ? View.GONE : View.VISIBLE);
    }


    /**
     * Retargets the looping animator to end after three more laps on slot index, a position in
     * slotOrder. The end value is always index + 18, and since 18 is a multiple of 6 the
     * listener's value % 6 lands on index. Example: the loop is at 4 and the prize sits in slot 2,
     * so distance = 2 + 18 − 4 = 16, the run goes 4 → 20 over 16 × 300 = 4800 ms, and 20 % 6 = 2
     * highlights grid position slotOrder[2].
     */
    private void spinToIndex(int index) {
        // 取当前位置并停止循环动画
        int start = (int) animator.getAnimatedValue();
        // Reading the value before cancelling lets the new run start from the cell currently lit,
        // so the highlight does not jump.
        animator.cancel();

        // 转三圈后停到指定的位置
        int distance = index + slotOrder.length * 3 - start;
        int total = start + distance;
        animator.setIntValues(start, total); // start -> end
        animator.setDuration(distance * ANIMATION_DURATION);
        // A repeat count of 0 is what lets the update listener pass its loop check and detect the
        // final frame.
        animator.setRepeatCount(0);
        animator.setInterpolator(new DecelerateInterpolator(1.0f));
        animator.start();
    }

    /**
     * Looks up the prize's adapter position in slotOrder to get the slot index. With at most six
     * items every position 0 to 5 appears in slotOrder, so a slot is found; an item the adapter
     * does not hold (position −1) ends the draw instead.
     */
    private void spinToItem(ProtocolData.Response_40048_Items item) {
        // 已选中
        selectedItem = item;
        int position = adapter.getPosition(item);
        int index = -1;
        if(position != -1) { // 开始转动
            for (int i = 0; i < 6; i++) {
                if (slotOrder[i] == position) {
                    index = i;
                    break;
                }
            }
            spinToIndex(index);
        } else {
            resetSelection();
        }
    }

    /**
     * Swaps the grid for the result panel and hides the start button, so no further draw starts
     * from this window. It saves the prize book when one is returned, shows the reward text, shows
     * the award-log action only when awardLogLink is non-empty and the watch button only when
     * gotoLink is non-empty, then loads the selected prize image.
     */
    private void showResult() {
        LotteryViewHolder viewHolder = getViewHolder();
        viewHolder.lotteryPanel.setVisibility(View.GONE);
        viewHolder.resultPanel.setVisibility(View.VISIBLE);
        viewHolder.resultButtonPanel.setVisibility(View.VISIBLE);
        viewHolder.lotteryButton.setVisibility(View.GONE);
        if (lotteryResult.bookInfo != null) {
            BookSaver.saveBookAfterWait(true, lotteryResult.bookInfo.bookName, String.valueOf(lotteryResult.bookInfo.bookId), lotteryResult.bookInfo.bookDoType, lotteryResult.bookInfo.readOnlineHref, true);
        }
        if (lotteryResult != null) {
            viewHolder.lotteryName.setText(lotteryResult.rewardString);
            boolean isAwardLogEmpty = StringUtil.isEmpty(lotteryResult.awardLogLink);
            viewHolder.resultAction.setVisibility(isAwardLogEmpty ? View.GONE : View.VISIBLE);
            if (!isAwardLogEmpty) {
                viewHolder.resultAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.executeNdAction(lotteryResult.awardLogLink);
                        dismiss();
                    }
                });
            }
            viewHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            viewHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.executeNdAction(lotteryResult.gotoLink);
                }
            });

            viewHolder.watchButton.setVisibility(StringUtil.isEmpty(lotteryResult.gotoLink) ? View.GONE : View.VISIBLE);
        }
        if (selectedItem != null) {
            DrawablePulloverHolder.getPullover().pullForImageView(selectedItem.imgSrc, viewHolder.lotteryImage);
        }
    }


    /**
     * Builds the animator that counts 0 to 6 every 1800 ms forever at linear speed. Each update
     * maps value % 6 through slotOrder to a grid child and selects only that child; for example
     * value 3 selects position slotOrder[3] = 5.
     */
    private void startSpin() {
        animator = ValueAnimator.ofInt(0, 6);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                int index = slotOrder[value % 6];
                LotteryViewHolder viewHolder = getViewHolder();
                GridView gridView = viewHolder.lotteryGrid;
                int childCount = gridView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((LotteryAdapter.LotteryItemViewHolder) gridView.getChildAt(i).getTag()).image.setSelected(i == index);
                }

                // While the loop repeats only the highlight changes; spinToIndex sets the repeat
                // count to 0 for the final run.
                if (animation.getRepeatCount() != 0) // 还有循环
                {
                    return;
                }

                // At the final frame the result panel appears after a one-second pause so the
                // stopped cell stays visible.
                if (animation.getAnimatedFraction() == 1) // 结束了。
                {
                    LogUtil.debug("animation end:=================");
                    viewHolder.rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    }, 1000);
                }
            }
        });
        animator.setDuration(slotOrder.length * ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Ends a draw without a result: cancels and nulls the animator so the start button works
     * again, unselects every visible cell and clears the adapter's selection. Any exception while
     * touching the grid children is swallowed so the adapter selection is still cleared.
     */
    private void resetSelection() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        try {
            GridView gridView = getViewHolder().lotteryGrid;
            int childCount = gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((LotteryAdapter.LotteryItemViewHolder) gridView.getChildAt(i).getTag()).image.setSelected(false);
            }
        } catch (Exception ignored) {
        }

        adapter.clearSelectItem();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_sign_lottery, null);
    }

    @Override
    protected LotteryViewHolder createViewHolder() {
        return new LotteryViewHolder();
    }

    /**
     * Sends draw request 3512 and toasts the reply's errMsg on every pulled response. On success
     * it notifies the activity if it implements LotteryRefreshListener, stores the reply and spins
     * to the prize whose lotteryId equals the reply's id; a failed state, no matching prize or a
     * network error all fall back to resetSelection.
     */
    public void requestLottery() {
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(3512);
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3512, url, ProtocolData.Response_3512.class, null, null, new DataListener<ProtocolData.Response_3512>() {
            @Override
            public void onPulled(int tag, ProtocolData.Response_3512 targetClass, LoadOptions loadOptions) {
                ToastUtil.showToast(targetClass.errMsg);
                if (BaseNdData.RESULT_SUCCSSED == targetClass.resultState) {
                    if (activity instanceof LotteryRefreshListener) {
                        ((LotteryRefreshListener) activity).refresh();
                    }
                    lotteryResult = targetClass;
                    boolean matched = false;
                    // Every match calls spinToItem, so if two prizes share the id the last one
                    // decides where the wheel stops.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ProtocolData.Response_40048_Items item = adapter.getItem(i);
                        if (item.lotteryId == targetClass.id) {
                            matched = true;
                            spinToItem(item);
                        }
                    }
                    if (!matched) {
                        resetSelection();
                    }
                } else {
                    resetSelection();
                }
            }

            @Override
            public void onError(int type, int responseCode, LoadOptions loadOptions) {
                new StringBuilder().append("pullNdData 40049 error:").append(responseCode);
                ToastUtil.showToast(R.string.network_request_error);
                resetSelection();
            }

            @Override
            public void onException(int type, int resultId, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, resultId, loadOptions, throwable);
            }
        }, true);
    }

    @Override
    protected void onDismiss() {
        // Stops the animator before the window closes so it no longer drives the grid's views.
        resetSelection();
        super.onDismiss();
    }
}
