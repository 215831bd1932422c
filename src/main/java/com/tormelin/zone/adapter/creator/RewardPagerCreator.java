/*
 * Shows a book's reward list as a vertically sliding, auto-scrolling pager row. createView either
 * builds a new AutoScrollViewPager with a looping RewardPagerAdapter, or reuses a recycled pager
 * and pushes the new rewards and detail URL into its existing adapter. In both cases the adapter
 * also acts as the page transformer. The adapter inflates one cell per page and keeps the
 * RewardCell in the view tag. Page clicks go to onClick, which runs the detail URL as an in-app
 * action.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ImageSize;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.libutil.NumberUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData.BookUserReward;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style81;
import com.tormelin.widgets.AutoScrollViewPager;
import com.tormelin.zone.adapter.AbsPagerAdapter;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 打赏榜
 */
public class RewardPagerCreator extends BaseDividerCreator<FormItem> {

    public static final String TAG = "com.tormelin.zone.adapter.creator.w0";

    /**
     * Page size last computed by createLayoutParams: full screen width and the add-more item
     * height dimension.
     */
    private int pageWidth;

    private int pageHeight;

    public AbsListView.LayoutParams createLayoutParams(Context context) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        pageHeight = (int) (context.getResources().getDimension(R.dimen.add_more_bookdetail_item_height));
        pageWidth = ImageSize.getScreenSize().width;
        params.height = pageHeight;
        params.width = pageWidth;
        return params;
    }

    @Override
    public View createView(Context context, IDrawablePullover drawablePullover,
                           final FormItem data, View view, ViewGroup parent) {
        // Entry 0 of the FormItem carries both the reward list and the detail URL.
        PortalItem_Style81 style = (PortalItem_Style81) data.items.get(0);
        AutoScrollViewPager rewardPager;
        RewardPagerAdapter adapter = null;
        int pos = 0;
        // A null view means there is no pager to recycle, so a new one is built and configured,
        // starting at page 0.
        if (view == null) {
            adapter = new RewardPagerAdapter();
            adapter.setLoopEnabled(true);
            adapter.setRewards(style.bookUserRewardInfo);
            adapter.setDetailUrl(style.detailUrl);
            rewardPager = new AutoScrollViewPager(context);
            rewardPager
                    .setPageTransformer(false, adapter);
            rewardPager.setAutoScroll(true);
            rewardPager.setScrollInterval(5000);
            rewardPager.setScrollVelocity(100);
            rewardPager.setLayoutParams(createLayoutParams(context));
        } else {
            rewardPager = (AutoScrollViewPager) view;
            // Auto scroll is paused while the adapter's data is replaced and resumed afterwards.
            // The current page is kept so the row does not jump back to the start.
            pos = rewardPager.getCurrentItem();
            rewardPager.setAutoScroll(false);
            if (rewardPager.getAdapter() != null
                    && rewardPager.getAdapter() instanceof RewardPagerAdapter) {
                try {
                    adapter = (RewardPagerAdapter) rewardPager
                            .getAdapter();
                    adapter.setRewards(style.bookUserRewardInfo);
                    adapter.setDetailUrl(style.detailUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            rewardPager.setAutoScroll(true);
        }
        if (adapter != null) {
            rewardPager.setAdapter(adapter);
        }
        // The saved page is reduced modulo the real reward count; for example, page 7 with 3
        // rewards becomes page 1.
        rewardPager.setCurrentItem(pos % adapter.getRealCount(), false);
        return rewardPager;
    }

    /**
     * 打赏榜切换适配器
     */
    private class RewardPagerAdapter extends AbsPagerAdapter<BookUserReward> implements
            View.OnClickListener, ViewPager.PageTransformer {

        private String detailUrl;

        private class RewardCell {

            View root;
            UserHeadView headView;
            TextView nameView;
            TextView giftView;

            /**
             * A null or empty list leaves the cell unchanged. The nickname is parsed as HTML
             * before secondary smileys are applied.
             */
            private void bindReward(List<BookUserReward> rewards, int realPosition,
                                    View.OnClickListener clickListener) {
                if (rewards == null || rewards.size() <= 0)
                    return;
                BookUserReward reward = rewards.get(0);
                headView.setHeadUrl(reward.headImg);
                headView.setVip(reward.isVip, reward.headFrame);
                nameView.setText(Smileyhelper.getInstance().applySecondarySmileys(
                        new SpannableStringBuilder(Html.fromHtml(reward.nick))));
                // A zero or negative amount shows the welcome speech, centered, with a vertical
                // gradient shader spanning the text height. A positive amount is formatted into
                // the bonus string resource and left aligned.
                if (reward.money <= 0) {
                    LinearGradient linearGradient =
                            new LinearGradient(0, 0, 0, giftView.getPaint()
                                    .getTextSize(), Color.parseColor(""), Color.parseColor(""),
                                    Shader.TileMode.CLAMP);
                    giftView.getPaint().setShader(linearGradient);
                    giftView.setText(reward.welcomeSpeech);
                    giftView.setGravity(Gravity.CENTER);
                } else {
                    // The paint belongs to a reused cell view, so any gradient left by an earlier
                    // no-money reward must be removed here.
                    giftView.getPaint().setShader(null);
                    String bonus = NumberUtil.format(String.valueOf(reward.money), "");
                    giftView.setText(Html.fromHtml(String.format(
                            root.getResources().getString(R.string.bonusChap_count_info2), bonus)));
                    giftView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                root.setOnClickListener(clickListener);
            }

            public void bindViews(View root) {
                this.root = root;
                headView = (UserHeadView) root.findViewById(R.id.user_head);
                headView.setBorderColor(Color.parseColor(""));
                headView.setBorderWidth(AppUtil.dpToPxFrame(2));
                nameView = (TextView) root.findViewById(R.id.tv_user_name);
                giftView = (TextView) root.findViewById(R.id.tv_user_gift);
            }
        }

        @Override
        protected void bindItem(View itemView, List<BookUserReward> items, int realPosition) {
            // createItemView stored the cell as the view tag, so it must have run for this view
            // before bindItem.
            RewardCell cell = (RewardCell) itemView.getTag();
            cell.bindReward(items, realPosition, this);
        }

        @Override
        protected View createItemView(Context context) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.style_add_more, null);
            RewardCell cell = new RewardCell();
            cell.bindViews(itemView);
            itemView.setTag(cell);
            return itemView;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // AppUtil.isClickAllowed ignores repeated clicks on the same view within a 1000
            // window. Only detail URLs that start with ndaction: are dispatched, and the cast
            // requires the view's context to be an Activity.
            if (AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                if (!TextUtils.isEmpty(detailUrl) && detailUrl.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.create((Activity) v.getContext()).execute(null, detailUrl,
                            null, null, true);
                }
            }
            // Click tracking runs for every click, including throttled ones and those without a
            // usable URL.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void transformPage(@NonNull View view, float v) {
            // Cancels the pager's horizontal offset and moves the page vertically instead. At
            // position 1 the page is shifted one width left, back over the current page, and one
            // height down, so pages slide up and down.
            view.setTranslationY(view.getHeight() * v);
            view.setTranslationX(-v * view.getWidth());
        }
    }
}
