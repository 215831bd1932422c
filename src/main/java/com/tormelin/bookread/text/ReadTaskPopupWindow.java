/*
 * Shows a task popup with the user's balances, a row of task steps and a button that opens an ad
 * task. Task data comes from request 5210 through fetchTaskInfo or requestTaskInfo and reaches the
 * views through bindTaskInfo, which fills the view holder and ProgressAdapter. When an ad
 * finishes, the ad listener increments taskInfo.progress and calls refreshAdvertise, which may
 * start a countdown. The countdown reschedules itself every 100 ms on the action button until no
 * time is left. Tapping a finished, unclaimed step sends request 3505 and on success updates
 * taskInfo in place. onDismiss cancels any pending countdown tick and saves the controller state.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseEvent;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEventFactory;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.bookread.text.advertise.AdvertiseController;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.CallbackHelper;
import com.tormelin.common.data.RequestCategory;
import com.tormelin.common.data.RequestManager;
import com.tormelin.common.data.RequestParams;
import com.tormelin.common.data.ResponseCallback;
import com.tormelin.frame.window.PopupWindowBase;
import com.tormelin.frame.window.WindowCallbacks;
import com.tormelin.frameutil.DrawableUtil;
import com.tormelin.frameutil.UrlRouter;
import com.tormelin.libutil.StringUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.ScreenUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.AppSettings;
import com.tormelin.storage.StorageManager2;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.creator.AdapterCreatorHelper;
import com.tormelin.zone.ndaction.NdAction;
import com.changu.android.compat.CompatUtil;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import com.xiaofeng.flowlayoutmanager.a_2;

public class ReadTaskPopupWindow extends PopupWindowBase<ReadTaskPopupWindow.PopupViewHolder> {
    /**
     * Issues both the task-info pull (5210) and the reward claims (CODE_REQUEST_REWARD).
     */
    RequestManager dataManager;

    /**
     * The shared AdvertiseController.instance, which the listeners and the countdown query for ad
     * state and time left.
     */
    AdvertiseController advertiseController;
    /**
     * The currently bound task. It is changed in place by the ad listener (progress++) and by a
     * successful reward claim (hasGetReward, balanceJiFen).
     */
    private ProtocolData.Video3TaskInfo taskInfo;

    /**
     * Used both to build the claim URL and as the action id passed to dataManager.pull.
     */
    private final static int CODE_REQUEST_REWARD = 3505;//请求领取任务奖励

    /**
     * The pending countdown tick. It is non-null only while a tick is scheduled, and onDismiss
     * tests it to decide whether to cancel the tick and save.
     */
    Runnable refreshRunnable;

    /**
     * Kept for routing through getToppestActivity and for the cold-time dialog, which checks that
     * this activity is still alive.
     */
    private Activity activity;

    public ReadTaskPopupWindow(Activity context) {
        super(context);
        this.activity = context;

        advertiseController = AdvertiseController.instance;
        dataManager = new RequestManager();

        // Called once per popup, before any listener or refreshAdvertise reads
        // advertiseController.getState().
        advertiseController.load();
        PopupViewHolder viewHolder = getViewHolder();

        // View.setForeground exists only from API 23. In night mode a dark overlay is drawn over
        // the popup.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isNightReadMode = AppSettings.getInstance().isNightMode();
            Drawable foreground = isNightReadMode ? new ColorDrawable(Color.parseColor("#44000000")) : null;
            viewHolder.rootView.setForeground(foreground);
        }

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Captured as a local for the anonymous listeners. It holds the rule text set by
        // bindTaskInfo and starts hidden.
        TextView messageView = viewHolder.messageView;

        viewHolder.tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip view toggles the rules text between shown and gone.
                messageView.setVisibility(messageView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        viewHolder.earnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from StorageManager2 under URL_TASK_CENTER and falls back to an
                // empty string when the key is unset.
                String moreTaskLink = StorageManager2.getInstance().getString("URL_TASK_CENTER", "");
                UrlRouter.getInstance().open(getToppestActivity(activity), moreTaskLink);
                Analytics.trackEvent(50340200L);
            }
        });

        // 触摸弹窗时收起规则说明
        viewHolder.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (messageView.getVisibility() == View.VISIBLE) {
                    messageView.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the root view's normal handling
                // still proceeds after the rules text collapses.
                return false;
            }
        });

        // 防止连续点击

        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isClickAllowed(view.hashCode(), 1000)) {
                    // Acts only while the task is incomplete; once progress equals progressAll, a
                    // click does nothing.
                    if (taskInfo != null && taskInfo.progress != taskInfo.progressAll) {
                        // A progress above zero means the clip drawables are showing a running
                        // countdown, so a toast is shown instead of opening another ad.
                        if (viewHolder.getProgress() > 0) {
                            ToastHelper.show(R.string.watch_freezing_toast);
                            return;
                        }
                        // bindTaskInfo tags the button with the bound taskInfo, so clickedTask is
                        // normally the same object that refreshAdvertise later reads.
                        final ProtocolData.Video3TaskInfo clickedTask = (ProtocolData.Video3TaskInfo) view.getTag(R.id.style_click_wrap_data);
                        if (clickedTask == null) return;
                        UrlRouter.getInstance().openAdTask(getToppestActivity(activity), clickedTask.link, new AdvertiseListener() {
                            @Override
                            public void E(
                                    AdvertiseEvent event, AdvertiseError error, String msg,
                                    String actionData
                            ) {

                            }

                            // Progress is bumped locally rather than refetched. For example, with
                            // progress 2 and progressAll 3 it becomes 3, and refreshAdvertise then
                            // disables the button and fills the mask to 10000.
                            @Override
                            public void W0(
                                    AdvertiseEvent event, AdvertiseError error, String msg,
                                    String actionData
                            ) {
                                super.W0(event, error, msg, actionData);
                                // 广告播放结束
                                clickedTask.progress++;
                                advertiseController.onAdWatched();
                                refreshAdvertise();
                            }

                            @Override
                            public void a1(AdvertiseInfo advertiseInfo) {

                            }

                            @Override
                            public void handleMessage(Message msg) {
                                // A message whose what is 9088 triggers a refetch of the task
                                // info, which rebinds the views without refreshing the ad state.
                                if (msg.what == 9088) {
                                    requestTaskInfo();
                                }
                            }
                        });
                    }
                }
            }
        });
        // 先隐藏提示文本框
        messageView.setVisibility(View.GONE);

        final RecyclerView progressList = ((PopupViewHolder) getViewHolder()).progressList;

        // Steps are claimed from touches on the list itself rather than from item click listeners.
        // Only ACTION_UP is examined.
        progressList.setOnTouchListener(new View.OnTouchListener() {


            // Returns true only when a claim request was sent. It returns false for a null view,
            // an untagged view, a throttled tap, or a step that is unfinished or already claimed.
            private boolean claimReward(View childView) {
                if (childView == null) return false;
                final ProtocolData.Video3TaskDetail taskDetail = (ProtocolData.Video3TaskDetail) childView.getTag(R.id.style_click_wrap_data);
                if (taskDetail == null) return false;
                if (!AppUtil.isClickAllowed(childView.hashCode(), 1000)) return false;

                if (!taskDetail.hasGetReward && taskDetail.hasFinished) {
                    NetWriter writer = new NetWriter();
                    writer.append("taskId", taskDetail.id);
                    String url = writer.url(CODE_REQUEST_REWARD);

                    // On failure the response goes to CallbackHelper.handleFailure, and errors are
                    // ignored. In both cases taskInfo stays unchanged.
                    dataManager.pull(RequestCategory.QT, CODE_REQUEST_REWARD, url, ProtocolData.BaseResponse.class, null, null, new ResponseCallback<ProtocolData.BaseResponse>() {
                        @Override
                        public void onFailure(int actionId, int resultCode, RequestParams param, Throwable cause) {
                            CallbackHelper.handleFailure(this, actionId, resultCode, param, cause);
                        }

                        @Override
                        public void onError(int actionId, int resultCode, RequestParams param) {
                            CallbackHelper.ignoreError(this, actionId, resultCode, param);
                        }

                        @Override
                        public void onPulled(int actionId, ProtocolData.BaseResponse response, RequestParams param) {
                            // A null response changes nothing and shows no toast.
                            if (response == null) {
                                return;
                            }
                            if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                // Entries are matched by id in the current taskInfo. The
                                // hasFinished and !hasGetReward check is repeated here, so a
                                // second success for the same id adds nothing. For example, a
                                // balance of 40 with a getJiFen of 10 becomes 50 once.
                                for (ProtocolData.Video3TaskDetail detail : taskInfo.taskItemList) {
                                    if (detail.id == taskDetail.id) {
                                        if (detail.hasFinished && !detail.hasGetReward) {
                                            // 达成任务目标，且未领取

                                            detail.hasGetReward = true;
                                            taskInfo.balanceJiFen += detail.getJiFen;
                                        }
                                    }
                                }

                                // 更新数据
                                ReadTaskPopupWindow.PopupViewHolder viewHolder = getViewHolder();
                                // Only the jifen text and the list are refreshed. The gift and
                                // coin balances are left as they were.
                                viewHolder.jifenView.setText(String.valueOf(taskInfo.balanceJiFen));
                                AdapterCreatorHelper.refresh(progressList);

                                // 手动触发
                                BookReadReceiver.onTaskClaimed();
                            }
                            // The toast is shown for every non-null response, success or not,
                            // using its errMsg.
                            ToastHelper.show(response.errMsg);
                        }
                    }, true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();

                // A tap that finds no claimable step at the touch point is retried 15 dp to the
                // right, so a touch just left of a step still claims it.
                final float horizontalSpace = ScreenUtil.dpToPx(15f);
                boolean consumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        View childView = progressList.findChildViewUnder(x, y);
                        consumed = claimReward(childView);
                        if (!consumed) {
                            childView = progressList.findChildViewUnder(x + horizontalSpace, y);
                            consumed = claimReward(childView);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Only an up event that sent a claim is consumed. Every other event returns false
                // and the RecyclerView handles it normally.
                return consumed;
            }
        });

        viewHolder.bigColdTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvertiseController.AdvertiseState advertiseState = advertiseController.getState();
                if (advertiseState == null) return;
                // A negative cold time left ends the handler before any tracking or dialog.
                long longCTStamp = advertiseController.getLongColdTimeLeft();
                if (longCTStamp < 0)
                    return;
                Analytics.trackExposure(
                        AnalyticsEventFactory.create(20120100L, 0,
                                "2"), null
                );
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The remaining milliseconds are truncated to whole seconds, so 90500 ms
                    // becomes 90.
                    AdColdTimeDialog dialog = new AdColdTimeDialog(activity, (int) (longCTStamp / 1000));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reapplies the button state from taskInfo. An incomplete task leaves the button enabled at
     * progress 0 when no time is left, and starts a countdown when time is left. A complete task
     * leaves the button disabled and fully masked.
     */
    private void refreshAdvertise() {
        if (taskInfo == null) return;

        AdvertiseController.AdvertiseState advertiseState = advertiseController.getState();
        boolean taskNotFinish = taskInfo.progress != taskInfo.progressAll;
        getViewHolder().showButtonState(taskNotFinish);
        if (!taskNotFinish) return;

        // getState can return null, in which case the enabled button from showButtonState(true) is
        // kept.
        if (advertiseState == null) return;
        long longCTStamp = advertiseController.getTimeLeft(advertiseState);
        if (longCTStamp > 0) {
            getViewHolder().updateAdState(advertiseState);
            startCountdown(advertiseState);
        }
    }

    // 展示广告倒计时
    private void startCountdown(final AdvertiseController.AdvertiseState advertiseState) {
        // Cleared first so that once the countdown ends, refreshRunnable stays null and onDismiss
        // skips both removeCallbacks and advertiseController.save().
        refreshRunnable = null;
        long longCTStamp = advertiseController.getTimeLeft(advertiseState);
        final PopupViewHolder viewHolder = getViewHolder();
        // Type 1 shows minutes and seconds: 125000 ms gives 125 s and the text "02:05". Other
        // types map the time left onto the 0–10000 clip level; for example, 15000 of 30000 ms
        // gives 5000, half masked.
        if (advertiseState.type == 1) {
            viewHolder.bigColdTimeView.setText(String.format("%02d:%02d", longCTStamp / 1000 / 60, (longCTStamp / 1000) % 60));
        } else {
            viewHolder.setProgress((int) (10000 * longCTStamp / advertiseState.total));
        }
        if (longCTStamp > 0) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    startCountdown(advertiseState);
                }
            };
            // The tick is posted on actionButton, so removeCallbacks on the same view in onDismiss
            // cancels it.
            viewHolder.actionButton.postDelayed(refreshRunnable, 100);
        } else {
            // Once the time runs out, the button returns to its enabled, unmasked state.
            viewHolder.showButtonState(true);
        }

    }

    /**
     * Passing true refreshes the ad state and reports the task link as shown. onTaskInfoLoaded
     * passes false, so a refetch neither restarts the countdown nor reports again.
     */
    public void bindTaskInfo(ProtocolData.Video3TaskInfo taskInfo, boolean refreshAdState) {
        this.taskInfo = taskInfo;
        if (refreshAdState) refreshAdvertise();
        PopupViewHolder viewHolder = getViewHolder();

        // 顶部文本数据
        viewHolder.titleView.setText(HtmlUtils.parseHtml(taskInfo.title));
        viewHolder.subTitleView.setText(HtmlUtils.parseHtml(taskInfo.description));
        // 任务完成进度
        viewHolder.progressAdapter.setDataArray(taskInfo.taskItemList);
        // 广告按钮关联的数据项
        viewHolder.actionButton.setTag(R.id.style_click_wrap_data, taskInfo);
        if (refreshAdState) NdAction.reportShow(taskInfo.link);

        viewHolder.giftView.setText(String.valueOf(taskInfo.balanceGift));
        viewHolder.coinView.setText(String.valueOf(taskInfo.balanceMoney));
        viewHolder.jifenView.setText(String.valueOf(taskInfo.balanceJiFen));

        // 任务规则配置
        viewHolder.messageView.setText(HtmlUtils.parseHtml(StringUtil.toHtmlLineBreaks(taskInfo.readTaskRule)));
    }

    @Override
    protected boolean canAutoDismiss() {
        // Returning false hands this setting to the base window. The close button calls dismiss()
        // directly.
        return false;
    }

    @Override
    protected View createContentView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout_* attributes of the layout's root element are not
        // applied.
        final View contentView = inflater.inflate(R.layout.pop_read_task, null);
        return contentView;
    }

    @Override
    protected ReadTaskPopupWindow.PopupViewHolder createViewHolder() {
        return new ReadTaskPopupWindow.PopupViewHolder();
    }

    /**
     * Only stores the task. It neither rebinds the views nor retags the action button.
     */
    public void setTaskInfo(ProtocolData.Video3TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * On success the views are rebound without an ad refresh. A non-success result shows errMsg,
     * and a null response is ignored.
     */
    public void requestTaskInfo() {
        fetchTaskInfo(new ResponseCallback<ProtocolData.Response_5210>() {
            @Override
            public void onFailure(int actionId, int resultCode, RequestParams param, Throwable cause) {
                CallbackHelper.handleFailure(this, actionId, resultCode, param, cause);
            }

            @Override
            public void onError(int actionId, int resultCode, RequestParams param) {
                CallbackHelper.ignoreError(this, actionId, resultCode, param);
            }

            @Override
            public void onPulled(int actionId, ProtocolData.Response_5210 response, RequestParams param) {
                if (null != response) {
                    if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                        onTaskInfoLoaded(response.video3TaskInfo);
                    } else {
                        ToastHelper.show(response.errMsg);
                    }
                }
            }
        });
    }

    /**
     * Sends request 5210 in the ACT category with a caller-supplied callback, so a caller can
     * receive the response directly.
     */
    public void fetchTaskInfo(final ResponseCallback<ProtocolData.Response_5210> callback) {
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(5210);
        dataManager.pull(RequestCategory.ACT, 5210, url, ProtocolData.Response_5210.class, null, null, callback, true);
    }

    @Override
    protected void onDismiss() {
        // Cancels a pending tick so startCountdown stops running after the popup closes.
        if (refreshRunnable != null) {
            getViewHolder().actionButton.removeCallbacks(refreshRunnable);
            advertiseController.save();
        }
        super.onDismiss();
    }

    // 任务信息加载完成
    private void onTaskInfoLoaded(ProtocolData.Video3TaskInfo video3TaskInfo) {
        bindTaskInfo(video3TaskInfo, false);
    }

    /**
     * Finds the popup's views in bind() and owns the two clip drawables that show countdown
     * progress on the action button.
     */
    public static class PopupViewHolder implements WindowCallbacks.ViewHolderBinder {

        TextView coinView;
        TextView giftView;
        TextView jifenView;
        TextView titleView;
        TextView subTitleView;
        TextView messageView;
        TextView watchAdView;
        TextView bigColdTimeView;
        TextView earnMoreView;

        View panelBalanceView;
        View tipView;
        View actionButton;
        View closeButton;
        private View mastActionView;

        View panelContentView;
        View panelCenterView;

        RecyclerView progressList;

        /**
         * Clip level from 0 to 10000 shared by both drawables. 0 shows the whole button background
         * and none of the mask.
         */
        private int progress;

        ClipDrawable maskClipDrawable;
        ClipDrawable buttonClipDrawable;

        View rootView;

        public PopupViewHolder() {
        }

        ProgressAdapter progressAdapter;

        /**
         * Always shows the watch-ad text and hides the cold-time text. false disables the button
         * and sets progress 10000, fully masked; true enables it at 0.
         */
        public void showButtonState(boolean taskNotFinish) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(taskNotFinish);
            setProgress(taskNotFinish ? 0 : 10000);
            watchAdView.setVisibility(View.VISIBLE);
            bigColdTimeView.setVisibility(View.GONE);
        }

        @Override
        public void bind(View root) {
            this.rootView = root;

            final Context context = root.getContext();

            coinView = root.findViewById(R.id.coin);
            giftView = root.findViewById(R.id.gift);

            bigColdTimeView = root.findViewById(R.id.text_big_cold_time);
            watchAdView = root.findViewById(R.id.text_watch_ad);
            watchAdView.setCompoundDrawables(null, null, null, null);
            messageView = root.findViewById(R.id.message);
            panelBalanceView = root.findViewById(R.id.panel_balance);
            panelBalanceView.setBackground(
                    DrawableFactory.createRoundDrawable(context, Color.WHITE,
                            ScreenUtil.dpToPx(13.0f)));
            tipView = root.findViewById(R.id.tip);
            jifenView = root.findViewById(R.id.jifen);
            titleView = root.findViewById(R.id.title);
            subTitleView = root.findViewById(R.id.sub_title);
            earnMoreView = root.findViewById(R.id.txt_earn_more);
            earnMoreView.getPaint().setUnderlineText(true);
            actionButton = root.findViewById(R.id.btn_action);
            closeButton = root.findViewById(R.id.close);
            mastActionView = root.findViewById(R.id.mast_action);
            progressList = (RecyclerView) root.findViewById(R.id.progress);

            // Steps wrap in a centred flow layout that measures itself, so the list sizes to its
            // content.
            final FlowLayoutManager flowLayoutManager = new FlowLayoutManager().N(a_2.CENTER);
            flowLayoutManager.setAutoMeasureEnabled(true);
            progressList.setLayoutManager(flowLayoutManager);
            progressAdapter = new ProgressAdapter(root.getContext());
            progressList.setAdapter(progressAdapter);
            final int spacing = ScreenUtil.dpToPx(3.0f);
            progressList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Every item except the first gets 3 dp on its left, and every item gets 6 dp
                    // (2 × spacing) above it.
                    boolean first = parent.getChildAdapterPosition(view) == 0;
                    outRect.left = first ? 0 : spacing;
                    outRect.top = 2 * spacing;
                }
            });

            progress = 0;
            // The mask is clipped from the right and the button from the left. At level 2500 the
            // right quarter of the mask shows and the left three quarters of the button show, so
            // together they cover the width.
            maskClipDrawable = new ClipDrawable(DrawableUtil.getDrawable(R.drawable.mask_read_task_btn_ad), Gravity.RIGHT, ClipDrawable.HORIZONTAL);
            maskClipDrawable.setLevel(progress);
            mastActionView.setBackground(maskClipDrawable);
            buttonClipDrawable = new ClipDrawable(DrawableUtil.getDrawable(R.drawable.bg_read_task_pop_button), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            buttonClipDrawable.setLevel(10000 - progress);
            actionButton.setBackground(buttonClipDrawable);

            panelCenterView = root.findViewById(R.id.panel_center);
            panelCenterView.setBackground(DrawableFactory.createRoundDrawable(context, Color.WHITE, ScreenUtil.dpToPx(7.0f)));

            panelContentView = root.findViewById(R.id.panel_content);
            int corner = ScreenUtil.dpToPx(12.0f);
            panelContentView.setBackground(DrawableFactory.getCornerDrawable(context, Color.parseColor("#F9EBF1"), 0, 0, new float[]{0f, 0f, 0f, 0f, corner, corner, corner, corner}));
        }

        /**
         * Keeps the two drawables complementary: the button level is always 10000 minus the mask
         * level.
         */
        public void setProgress(int progress) {
            this.progress = progress;
            buttonClipDrawable.setLevel(10000 - progress);
            maskClipDrawable.setLevel(progress);
        }

        public void updateAdState(AdvertiseController.AdvertiseState advertiseState) {
            if (advertiseState == null) return;
            // Type 0 shows the watch text at progress 0. Type 1 shows the cold-time text and fully
            // masks the button. Any other type hides both texts and fully masks the button.
            watchAdView.setVisibility(advertiseState.type == 0 ? View.VISIBLE : View.GONE);
            setProgress(advertiseState.type == 0 ? 0 : 10000);
            bigColdTimeView.setVisibility(advertiseState.type == 1 ? View.VISIBLE : View.GONE);
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Binds one item per task step, showing whether its reward has been claimed.
     */
    public static class ProgressAdapter extends AbsRecycleViewAdapter<ProtocolData.Video3TaskDetail, ProgressAdapter.ViewHolder> {

        public ProgressAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, ProtocolData.Video3TaskDetail obj, int position, int viewType) {
            super.onBindViewHolder(holder, obj, position, viewType);

            boolean playAnimation = !obj.hasGetReward && obj.hasFinished;
            // Cleared on every bind because views are recycled; without this, a reused view would
            // keep pulsing after its step was claimed.
            holder.iconView.clearAnimation();

            // Only finished, unclaimed steps pulse; these are the steps the list touch handler can
            // claim.
            if (playAnimation) {
                // 播放动画
                ScaleAnimation scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.animate_scale_2);
                holder.iconView.startAnimation(scaleAnimation);
            }
            // The connecting gap is hidden after the last step only.
            holder.gapView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, like the popup content, so the item root's layout_*
            // attributes are not applied.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_task_step, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        public static class ViewHolder extends AbsRecycleViewHolder<ProtocolData.Video3TaskDetail> {
            ImageView iconView;
            View gapView;

            public ViewHolder(View root) {
                super(root);
                iconView = root.findViewById(R.id.icon);
                gapView = root.findViewById(R.id.gap);

                // The gap's background is a selector built from two round drawables, and bindData
                // switches between them through the view's selected state.
                Drawable stateListDrawable = DrawableFactory.createSelector(
                        DrawableFactory.createRoundDrawable(root.getContext(), Color.parseColor("#E9E9E9"), ScreenUtil.dpToPx(1.5f)),
                        DrawableFactory.createRoundDrawable(root.getContext(), Color.parseColor("#FF65AA"), ScreenUtil.dpToPx(1.5f)));

                CompatUtil.d(gapView, stateListDrawable
                );
            }

            @Override
            public void bindData(ProtocolData.Video3TaskDetail obj, int pos) {
                // The icon and the gap follow hasGetReward only, so a finished but unclaimed step
                // looks the same as an unfinished one apart from its animation.
                boolean receiveReward = obj.hasGetReward;
                iconView.setImageResource(receiveReward ? R.drawable.icon_check_in_points : R.drawable.icon_checked_in_points_not);
                gapView.setSelected(receiveReward);
            }
        }
    }
}
