/*
 * Lists multi-chapter purchase packages, showing each package's name, a price line with an
 * optional struck original price, and a discount badge. The adapter's night flag and click
 * listener are copied into each row when the view holder is created, so they must be set before
 * rows are created for them to apply. Each holder builds its drawables once. `bindData` picks the
 * palette by the night flag and sets the selected state from the owning adapter.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.NightModeHelper;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.frameutil.SpanTextUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/*  多章套餐列表 */
public class MulityWMLInfoListAdapter
        extends
        AbsRecycleViewAdapter<ProtocolData.MulityWMLInfo, MulityWMLInfoListAdapter.MulityViewHolder> {

    /**
     * Read only in `onCreateViewHolder`, so changing it does not restyle holders that already
     * exist.
     */
    private boolean nightMode = false;
    private android.view.View.OnClickListener itemClickListener;

    public MulityWMLInfoListAdapter(Context context) {
        super(context);
    }

    @Override
    public MulityWMLInfoListAdapter.MulityViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = inflate(R.layout.mulity_info_item_list);
        // Attached once per created view, so calling `setItemClickListener` later leaves existing
        // rows with the old listener.
        view.setOnClickListener(itemClickListener);
        return new MulityViewHolder(view,this,nightMode);
    }

    public static class MulityViewHolder extends AbsRecycleViewHolder<ProtocolData.MulityWMLInfo> {

        public Drawable selectedBackground;
        public Drawable normalBackground;
        private MulityWMLInfoListAdapter owner;
        private boolean nightMode;
        private TextView titleView;
        private TextView descView;
        public TextView percentView;
        GradientDrawable percentBgDefault,percentBgSelected;

        public MulityViewHolder(View view,MulityWMLInfoListAdapter owner,boolean nightMode) {
            super(view);
            this.nightMode = nightMode;
            Context context = view.getContext();
            // Passes 1 when night mode is off and 0 when it is on, the same mapping that
            // `bindData` uses.
            NightModeHelper.setNightMode(view, !nightMode ? 1 : 0);

            percentView = view.findViewById(R.id.percent);
            titleView = view.findViewById(R.id.title);
            descView = view.findViewById(R.id.desc);
            // Badge backgrounds with a 4dp radius; the second one is used when the night flag is
            // set.
            percentBgDefault = DrawableFactory.createRoundRect(context, Color.parseColor("#eb5b5b"), AppUtil.dpToPxFrame(4));
            percentBgSelected = DrawableFactory.createRoundRect(context, Color.parseColor("#ff2e43"), AppUtil.dpToPxFrame(4));
            selectedBackground = createBackground(context, true);
            normalBackground = createBackground(context, false);
            this.owner = owner;
        }

        /**
         * Combines a filled 8dp round rectangle with a 2dp-stroked border version through a
         * state-list drawable. The `selected` argument only picks which colour palette is used.
         */
        private Drawable createBackground(Context context, boolean selected) {
            Drawable borderBackground = DrawableFactory.createStrokeRoundRect(context, Color.parseColor(selected ? "#ebf0ff" : "#494a4d"), Color.parseColor(selected ? "#7492ee" : "#455482"), AppUtil.dpToPxFrame(2), AppUtil.dpToPxFrame(8));
            return DrawableFactory.createStateListDrawable(DrawableFactory.createRoundRect(context, Color.parseColor(selected ? "#f5f5f7" : "#2c2c2c"), AppUtil.dpToPxFrame(8)), borderBackground);
        }

        @Override
        public void bindData(ProtocolData.MulityWMLInfo item,int position ) {
            // The night flag chooses between the two palettes here. The actual selected look comes
            // from the view's selected state, which is set three lines below.
            ViewCompat.setBackground(itemView, nightMode ? selectedBackground : normalBackground);
            ViewCompat.setBackground(percentView, nightMode?percentBgSelected:percentBgDefault);
            NightModeHelper.setNightMode(itemView, !nightMode ? 1 : 0);
            // Lets the state-list background switch between its fill and its bordered variant.
            itemView.setSelected(owner.isSelected(item));

            titleView.setText(item.name);
            // Builds the cost label, the coin amount and the coin unit, padding the number with
            // spaces unless Chinese typesetting is on. With 30 coins this gives "label 30 unit",
            // or "label30unit" under Chinese typesetting.
            StringBuffer buffer = new StringBuffer(ResourceUtil.getString(R.string.usergrade_payment_cost));
            boolean isTypeset_chinese = ResourceUtil.getBoolean(R.bool.typeset_chinese);
            if(!isTypeset_chinese){ buffer.append(" "); }
            buffer.append(item.coin);
            if(!isTypeset_chinese){ buffer.append(" "); }
            buffer.append(ResourceUtil.getString(R.string.coins));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(SpanTextUtil.colorText(itemView.getContext(), buffer.toString(), Color.parseColor(nightMode?"#ff2e43":"#eb5b5b")));

            // The original price is appended only when it is positive and differs from the current
            // price. For example, a coin value of 30 with an original value of 50 adds "50 unit"
            // in origin-price formatting.
            if (item.origin_Coin>0&&item.coin!=item.origin_Coin) {
                if(!isTypeset_chinese){ builder.append(" "); }
                StringBuffer bufferorigin = new StringBuffer();
                bufferorigin.append(item.origin_Coin);
                if(!isTypeset_chinese){ bufferorigin.append(" ");}
                builder.append( SpanTextUtil.formatOriginPrice(bufferorigin.append(ResourceUtil.getString(R.string.coins)).toString()));
            }
            // The text is still set when the view is hidden, which happens for a coin value of
            // zero or below.
            descView.setVisibility(item.coin > 0 ? View.VISIBLE : View.GONE);
            descView.setText(builder);

            // The badge is hidden for a null, empty or "0" discount.
            boolean showPercent = !TextUtils.isEmpty(item.discount) &&
                    !item.discount.equalsIgnoreCase("0");
            percentView.setVisibility(showPercent?View.VISIBLE:View.GONE);
            percentView.setText(item.discount);
        }
    }

    @Override
    public void setItemClickListener(android.view.View.OnClickListener itemListener) {
        // Applies only to rows created after this call.
        this.itemClickListener = itemListener;
    }

    public void setNightMode(boolean nightMode){
        this.nightMode = nightMode;
    }
}
