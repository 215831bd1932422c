/*
 * Shows coin top-up bundles as cards with a coin-detail line, optional bonus text, a percentage
 * tag, a default marker and a buy button. Each bind attaches the adapter's shared click listener
 * to the buy button and stores the bundle in that button's `style_click_wrap_data` tag, so one
 * listener can tell which bundle was tapped. All colours are chosen at bind time from the current
 * AppSettings day mode.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.NightModeHelper;
import com.tormelin.frameutil.SpanTextUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class PayCoinBundleAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeItem_3707, PayCoinBundleAdapter.ChapterPayCoinBundleViewHolder> {

    /**
     * Read on every bind, so `setClickListener` takes effect for any row bound after it is called.
     */
    private View.OnClickListener clickListener;

    public PayCoinBundleAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ChapterPayCoinBundleViewHolder holder, ProtocolData.ChargeItem_3707 datum, int i, int viewType) {
        super.onBindViewHolder(holder, datum, i, viewType);

        holder.buyButton.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public ChapterPayCoinBundleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView=inflate(R.layout.layout_chapter_pay_coin_bundle);
        return new ChapterPayCoinBundleViewHolder(itemView);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Declared as an inner class so `bindData` can reach the adapter's context for creating
     * drawables.
     */
    public class ChapterPayCoinBundleViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeItem_3707>{

        public TextView buyButton;
        public View background;
        public TextView coinsView;
        public View extraView;
        public TextView bonusView;
        public TextView bonusExtraView;
        public View panelExtraView;

        public ChapterPayCoinBundleViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            buyButton = itemView.findViewById(R.id.buy);
            background = itemView.findViewById(R.id.bg);
            coinsView = itemView.findViewById(R.id.coins);
            extraView = itemView.findViewById(R.id.extra);
            bonusView = itemView.findViewById(R.id.bonus);
            bonusExtraView = itemView.findViewById(R.id.bonus_extra);
            panelExtraView = itemView.findViewById(R.id.panel_extra);

            // Passes 1 when not in day mode; the same call is repeated at the end of each bind so
            // recycled rows follow the current mode.
            NightModeHelper.setNightMode(itemView, !AppSettings.getInstance().isDayMode() ? 1 : 0);
        }

        @Override
        public void bindData(ProtocolData.ChargeItem_3707 item, int position) {
            int titleTextColor = AppSettings.getInstance().getTextColor();
            // Despite the name, this holds `isDayMode()`, so true selects the first colour of each
            // pair below.
            boolean isNightMode = AppSettings.getInstance().isDayMode();

            // 购买按钮背景
            GradientDrawable d = DrawableFactory.createGradientRoundRect(PayCoinBundleAdapter.this.context, new int[]{
                    Color.parseColor(isNightMode ? "#f96aab" : "#c75689"),
                    Color.parseColor(isNightMode ? "#f96aab" : "#c75689"),
            }, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0, AppUtil.dpToPxFrame(13));
            ViewCompat.setBackground(buyButton, d);
            // 外层背景
            ViewCompat.setBackground(background, DrawableFactory.createRoundRect(PayCoinBundleAdapter.this.context, Color.parseColor(isNightMode ? "#08000000" : "#2c2c2c"), AppUtil.dpToPxFrame(8)));
            // 额外奖励背景
            d = DrawableFactory.createStrokeRoundRect(PayCoinBundleAdapter.this.context, Color.parseColor(isNightMode ? "#1aff2e43" : "#ccf5e8ef"), 0, 0, AppUtil.dpToPxFrame(6));
            ViewCompat.setBackground(bonusExtraView, d);

            // 金币详情
            SpanTextUtil.Config config = new SpanTextUtil.Config();
            config.style = 1;
            config.scale = 1.35f;


            coinsView.setTextColor(titleTextColor);
            coinsView.setText(SpanTextUtil.format(item.detail, config));

            // `hasCash` first means only that `extStr` is non-empty; it controls the bonus text.
            boolean hasCash = !StringUtil.isEmpty(item.extStr);
            bonusView.setVisibility(hasCash?View.VISIBLE:View.GONE);
            if(hasCash)bonusView.setText(item.extStr);

            extraView.setVisibility(item.isDefault?View.VISIBLE:View.GONE);

            // 购买按钮
            buyButton.setText(item.title);

            // 额外奖励
            hasCash = hasCash&& !StringUtil.isEmpty(item.percentage);
            bonusExtraView.setVisibility(hasCash?View.VISIBLE:View.GONE);
            if(hasCash)bonusExtraView.setText(item.percentage);

            // The click listener reads the bundle from this tag.
            buyButton.setTag(R.id.style_click_wrap_data,item);

            // Since `hasCash` implies a non-empty `extStr`, this reduces to whether `extStr` is
            // non-empty. INVISIBLE keeps the panel's space, so cards without extras keep the same
            // height.
            panelExtraView.setVisibility(hasCash||!StringUtil.isEmpty(item.extStr)?View.VISIBLE:View.INVISIBLE);
            NightModeHelper.setNightMode(itemView, !AppSettings.getInstance().isDayMode() ? 1 : 0);
        }
    }
}
