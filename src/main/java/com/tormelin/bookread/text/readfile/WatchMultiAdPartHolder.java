/*
 * Runs a reward-ad panel for the reading screen; the panel is inflated from a ViewStub the first
 * time setAd gets an ad it can show. setAd binds the ad's counter, message, icon and segment bar.
 * reportExposure tracks an exposure, starts the freeze countdown and registers for watch
 * notifications, each of which restarts the countdown. The countdown measures the time since
 * RewardAdState.lastWatchTime against a preference-set freeze time. While it runs, a clipped mask
 * shrinks and clicks on showType 1 ads show a toast instead of running the ad action. release
 * stops the animator and unregisters.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ActivityHelper;
import com.tormelin.R;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.RewardAdHandler;
import com.tormelin.advertise.RewardAdState;
import com.tormelin.advertise.RewardAdWatchNotifier;
import com.tormelin.analytics.TrackInfo;
import com.tormelin.analytics.Tracker;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.common.ToastHelper;
import com.tormelin.frameutil.ActionExecutor;
import com.tormelin.frameutil.ClickUtils;
import com.tormelin.frameutil.StyledTextHelper;
import com.tormelin.mainutil.tutil.DisplayUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSetting;
import com.tormelin.storage.PreferenceStore;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.creator.RecyclerRefresher;
import com.nineoldandroids.animation.ValueAnimator;

public class WatchMultiAdPartHolder implements RewardAdWatchNotifier.WatchListener {

    ViewStub viewStub;

    /**
     * All views stay null until setAd inflates the stub, which is why several methods return early
     * when rootView is null.
     */
    View rootView,progressPanel,maskView;
    TextView progressTextView,messageView;
    ImageView iconView;

    /**
     * Rebuilt by every updateBackground call and used as the mask's background; updateProgress
     * drives its level.
     */
    ClipDrawable progressDrawable;

    ProgressAdapter progressAdapter;
    RecyclerView progressList;
    private ProtocolData.AdmobAdDto20018 adDto;
    /**
     * At most one countdown animator runs at a time; a new countdown cancels the old one.
     */
    ValueAnimator animator;
    private int freezeTimeMs;
    private Context context;
    private ProgressListener listener;

    public WatchMultiAdPartHolder(View rootView,ProgressListener listener) {
        this.context = rootView.getContext();
        // The preference is stored in seconds. With the default 0, the freezing test deltaTime <
        // freezeTimeMs fails for any non-negative delta, so no freeze happens.
        this.freezeTimeMs = PreferenceStore.getDefault().getInt("WATCH_AD_FREEZE_TIME",0) * 1000;
        this.viewStub = rootView.findViewById(R.id.panel_watch_ads_stub);
        this.listener = listener;
    }

    private void updateInfo(ProtocolData.AdmobAdDto20018 data) {
        // Clamped to at least 1 so the counter never shows a zero total; maxWatchNum 0 with
        // currentWatchNum 0 displays "(0/1)".
        int maxWatchNum = Math.max(data.maxWatchNum, 1);
        int currentWatchNum = data.currentWatchNum;

        boolean isDayMode = ReadSetting.getInstance().isDayMode();
        int color = Color.parseColor(isDayMode ? "#F96AAB" : "#C55789");

        String text = "(" + currentWatchNum + "/" + maxWatchNum + ")";
        progressTextView.setText(StyledTextHelper.buildColoredText(context, text, 0f, color, 0));

        messageView.setText(StyledTextHelper.buildHighlightedText(context, data.titleFirstLine, color));
        int iconId;
        // showType 1 uses the play icon; every other shown type uses the star icon, each with a
        // day or night variant.
        if (data.showType == 1) {
            iconId = isDayMode ? R.drawable.icon_watch_ad_play : R.drawable.icon_watch_ad_play_night;
        }else{
            iconId = isDayMode ? R.drawable.icon_watch_ad_star : R.drawable.icon_watch_ad_star_night;
        }
        iconView.setImageResource(iconId);

    }

    private void bindAd(ProtocolData.AdmobAdDto20018 data) {
        // The ad is stored as a tag so the click listener, attached only once, always reads the
        // most recently bound ad.
        rootView.setTag(R.id.style_click_wrap_data,data);
        // Segments show only for showType 1 ads with more than one watch; maxWatchNum 3 with
        // currentWatchNum 1 yields segments 1, 0, 0.
        boolean showProgress = data.showType == 1 && data.maxWatchNum > 1;
        progressPanel.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (showProgress) {
            int maxWatchNum = Math.max(data.maxWatchNum, 1);
            int currentWatchNum = data.currentWatchNum;
            progressAdapter.setProgress(maxWatchNum, currentWatchNum);
        }
        updateInfo(data);
    }

    private void initViews(View rootView) {
        progressTextView = rootView.findViewById(R.id.text_progress);
        progressList = rootView.findViewById(R.id.rcv_progress);

        messageView = rootView.findViewById(R.id.message);
        iconView = rootView.findViewById(R.id.icon);
        progressPanel = rootView.findViewById(R.id.panel_progress);
        maskView = rootView.findViewById(R.id.mask);
        // Hidden until startFreezeCountdown finds a freeze in progress.
        maskView.setVisibility(View.INVISIBLE);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated clicks are filtered through ClickUtils, keyed on this view's hash code
                // with 1000.
                if (!ClickUtils.isClickable(v.hashCode(), 1000)) {
                    return;
                }
                ProtocolData.AdmobAdDto20018 wrapData = (ProtocolData.AdmobAdDto20018) v.getTag(R.id.style_click_wrap_data);
                if (wrapData == null) {
                    return;
                }
                // A visible mask means the freeze countdown is still running; updateProgress hides
                // the mask when the countdown reaches zero.
                if (wrapData.showType == 1 && maskView.getVisibility() == View.VISIBLE) {
                    ToastHelper.show(R.string.watch_freezing_toast);
                    return;
                }
                ActionExecutor.getInstance().execute(ActivityHelper.getActivity(context), wrapData.ndactionLink, new RewardAdHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only message code 9088 is acted on; it asks BookReadReceiver to refresh,
                        // and all other messages are ignored.
                        if (msg.what == 9088) {
                            BookReadReceiver.notifyRefresh(false,1);
                        }
                    }

                    @Override
                    public void onAdEvent(AdPlatform event, AdFormat adSource, String unitId, String from) {
                        super.onAdEvent(event, adSource, unitId, from);
                    }
                });
            }
        });

        // 下面是样式相关的改变
        progressAdapter = new ProgressAdapter(context);
        progressList.setAdapter(progressAdapter);
        // Segments are laid out left to right in a single row with 2 dp gaps.
        progressList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));
        HGapItemDecorator decorator = new HGapItemDecorator(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2));
        decorator.setGap(DisplayUtils.dpToPx(2));
        progressList.addItemDecoration(decorator);

        // Needs rootView already assigned, which setAd does before calling initViews; this also
        // creates progressDrawable before any countdown uses it.
        updateBackground();
    }

    /**
     * Maps the remaining milliseconds onto ClipDrawable's 0 to 10000 level range. With
     * freezeTimeMs 30000 and current 15000, the level is 5000. The 10000L keeps the product in
     * long arithmetic. At zero or below, the mask is hidden, which unblocks clicks. The listener
     * is told after every update.
     */
    private void updateProgress(long current){
        if (rootView == null) {
            return;
        }
        if (current <= 0) {
            maskView.setVisibility(View.INVISIBLE);
            progressDrawable.setLevel(0);
        } else {
            int level = (int) (current * 10000L / freezeTimeMs);
            progressDrawable.setLevel(level);
        }
        listener.onProgressChanged();
    }

    /**
     * 暴露广告上报
     */
    public void reportExposure() {
        // Does nothing until setAd has bound an ad and the panel is on screen.
        if (rootView == null || adDto == null) {
            return;
        }
        if (rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tracked position type is 1 for showType 1 ads and 3 for any other type.
        int ad_pos_type = adDto.showType != 1 ? 3 : 1;
        // 内容曝光
        Tracker.trackExposure(TrackInfo.create(
                50330000L,
                "rewardAd",
                adDto.unitID,
                ad_pos_type), null);

        startFreezeCountdown();
        RewardAdWatchNotifier.register(this);
    }


    public void setAd(final ProtocolData.AdmobAdDto20018 data) {
        if (data == null || data.showType == 0) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            return;
        }
        if (rootView == null) {
            // A ViewStub can be inflated only once, so later calls reuse the stored rootView.
            rootView = viewStub.inflate();
            initViews(rootView);
        }
        rootView.setVisibility(View.VISIBLE);

        this.adDto = data;

        bindAd(data);
    }
    /**
     * 释放资源
     */
    public void release() {
        //取消定时器
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        RewardAdWatchNotifier.unregister(this);
    }

    /**
     * Reapplies day or night colors. updateBackground replaces progressDrawable with a new one at
     * level 3000, which a running animator then overwrites on its next tick.
     */
    public void refresh() {
        if (adDto != null) {
            updateInfo(adDto);
        }
        updateBackground();
        if (progressList != null) {
            RecyclerRefresher.refresh(progressList);
        }
    }

    /**
     * Uses maskView directly, so it expects setAd to have inflated the panel first. Example: with
     * freezeTimeMs 30000 and the last watch 12000 ms ago, duration is 18000. The animator counts
     * 18000 down to 0 over 18000 ms, so each value is the remaining time, and the first level is
     * 6000.
     */
    public void startFreezeCountdown(){
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long deltaTime = elapsedRealtime - RewardAdState.lastWatchTime;
        boolean isFreezing = adDto != null && adDto.showType == 1 && deltaTime < freezeTimeMs;

        maskView.setVisibility(isFreezing ? View.VISIBLE : View.INVISIBLE);

        if (isFreezing) {
            int duration = (int) (freezeTimeMs - deltaTime);
            // Cancelled first so two animators never drive the same mask.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            animator = ValueAnimator.ofInt(duration, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int current = (int) animation.getAnimatedValue();
                    updateProgress(current);
                }
            });
            animator.setDuration(duration);
            animator.start();
        }
    }


    public void updateBackground(){
        if (rootView == null) {
            return;
        }
        boolean isDayMode = ReadSetting.getInstance().isDayMode();

        // Two-color left-to-right gradient with a 24 dp corner radius for the panel background.
        int[] intArray = new int[]{Color.parseColor(isDayMode ? "#ffffedda" : "#967B6A"), Color.parseColor(isDayMode ? "#ffffead4" : "#8C7159")};
        GradientDrawable backgroundDrawable = DrawableFactory.createGradient(context, intArray, GradientDrawable.Orientation.LEFT_RIGHT,0,0,DisplayUtils.dpToPx(24));
        backgroundDrawable.setUseLevel(true);
        rootView.setBackground(backgroundDrawable);

        GradientDrawable progressBackground = DrawableFactory.createRounded(context, Color.parseColor(isDayMode ? "#FDF6EE" : "#614E3E"), DisplayUtils.dpToPx(24));
        progressBackground.setUseLevel(true);
        // Horizontal clipping with RIGHT gravity keeps a right-anchored share of the mask equal to
        // level / 10000; it starts at 3000 until a countdown update arrives.
        progressDrawable = new ClipDrawable(progressBackground,Gravity.RIGHT,ClipDrawable.HORIZONTAL);
        progressDrawable.setLevel(3000);
        maskView.setBackground(progressDrawable);
    }


    /**
     * A new watch changes RewardAdState.lastWatchTime, so the countdown is recomputed from it.
     */
    @Override
    public void onWatchStateChanged() {
        startFreezeCountdown();
    }

    public void onAdStateChanged(AdPlatform event, AdFormat adSource, String unitId, String from) {

    }

    /**
     * Called after each countdown step so the owner can react to the mask change.
     */
    public interface ProgressListener{
        void onProgressChanged();
    }

    /**
     * Holds one Integer per allowed watch: 1 marks a watched segment and 0 an unwatched one.
     */
    public static class ProgressAdapter extends AbsRecycleViewAdapter<Integer,ProgressAdapter.ViewHolder> {

        public ProgressAdapter(@NonNull Context context) {
            super(context);
        }

        public static class ViewHolder extends AbsRecycleViewHolder<Integer> {

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Integer item, int position) {

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each segment is a plain View at least 12 by 4 dp; its color is applied in
            // onBindViewHolder, so bindData has nothing to do.
            View v = new View(parent.getContext());
            v.setMinimumHeight(DisplayUtils.dpToPx(4));
            v.setMinimumWidth(DisplayUtils.dpToPx(12));
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            int item = getItem(position);
            boolean red = item == 1;
            boolean isDayMode = ReadSetting.getInstance().isDayMode();

            int backColor;
            if (red) {
                backColor = Color.parseColor(isDayMode ? "#F96AAB" : "#A94975");
            }else{
                backColor = Color.parseColor(isDayMode ? "#D3D3D3" : "#747474");
            }

            int radius = DisplayUtils.dpToPx(2);
            float[] floats = new float[8];
            // Eight radii form pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. The first segment rounds its left corners and the last rounds its right
            // ones; a lone segment only matches the first branch.
            if (position == 0) {
                floats[7] = floats[6] = floats[1] = floats[0] = radius;
            } else if (position == getItemCount() - 1) {
                floats[5] = floats[4] = floats[3] = floats[2] = radius;
            }
            holder.itemView.setBackground(DrawableFactory.createWithRadii(context, backColor, 0, 0, floats));
        }

        /**
         * @param total    总数
         * @param progress 当前进度
         */
        public void setProgress(int total, int progress) {
            // Progress is capped at total; total 4 with progress 6 gives all 1s, while progress 2
            // gives 1, 1, 0, 0. bindAd passes a total above 1.
            Integer[] array = new Integer[total];
            int p = Math.min(progress, total);
            for (int i = 0; i < array.length; i++) {
                array[i] = i < p ? 1 : 0;
            }
            setDataArray(array);
        }
    }
}
