/*
 * Renders ChargeItem_3707 entries as selectable coin packages in a RecyclerView. The adapter
 * inflates list_item_coin and hands itself to each holder, so bindData can ask it whether the item
 * is selected. The holder finds its views and builds the gradient corner badge once, in the
 * constructor. bindData then sets the selection state, the texts, the visibility of the optional
 * groups and two icon images for each item.
 */
package com.tormelin.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class CoinItemAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeItem_3707, CoinItemAdapter.CoinItemViewHolder> {
    public CoinItemAdapter(Context context) {
        super(context);
    }

    /**
     * Passes the item and its position straight to the holder's bindData.
     */
    public void bindItem(CoinItemViewHolder viewHolder, ProtocolData.ChargeItem_3707 item, int index) {
        viewHolder.bindData(item, index);
    }

    @NonNull
    @Override
    public CoinItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter is passed in so the holder can query its selection state.
        return new CoinItemViewHolder(inflate(R.layout.list_item_coin), this);
    }

    public static class CoinItemViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeItem_3707> {

        /**
         * Used only to read the selection in bindData.
         */
        private AbsRecycleViewAdapter adapter;
        public TextView nameView;
        public TextView extraTextView;
        public View backgroundView;
        public TextView extraConnerView;
        public Group couponGroup;
        public Group extraGroup;
        public TextView priceView;
        public ImageView couponIcon;
        public ImageView extraIcon;
        public TextView couponText;

        IDrawablePullover imageLoader = null;

        public CoinItemViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
            super(itemView);
            this.adapter = adapter;

            Context context = itemView.getContext();

            nameView = itemView.findViewById(R.id.name);
            extraTextView = itemView.findViewById(R.id.extra_text);
            backgroundView = itemView.findViewById(R.id.bg_item);
            extraConnerView = itemView.findViewById(R.id.extra_conner);
            couponGroup = itemView.findViewById(R.id.coupon_group);
            extraGroup = itemView.findViewById(R.id.extra_group);
            // 7 dp converted to pixels, used as the badge's corner radius.
            int size = AppUtil.dpToPxFrame(7f);

            // The badge's left-to-right two-colour gradient is built once per holder, not on every
            // bind.
            GradientDrawable drawable = DrawableFactory.createGradient(context, new int[]{Color.parseColor("#FFA577"), Color.parseColor("#FF20B2")}, GradientDrawable.Orientation.LEFT_RIGHT);
            // Four x/y radius pairs: the second and fourth corners are rounded by size, and the
            // other two stay square.
            DrawableFactory.setCornerRadii(drawable, new float[]{0, 0, size, size, 0, 0, size, size});
            ViewCompat.setBackground(extraConnerView, drawable);

            priceView = itemView.findViewById(R.id.price);

            couponIcon = itemView.findViewById(R.id.coupon_icon);
            extraIcon = itemView.findViewById(R.id.extra_icon);
            couponText = itemView.findViewById(R.id.coupon_text);

            imageLoader = DrawablePulloverHolder.getPullover();
        }

        @Override
        public void bindData(ProtocolData.ChargeItem_3707 object, int index) {
            // Selection is recomputed on each bind, so a change in selection shows only once the
            // item is rebound.
            boolean checked = adapter.isSelected(object);
            backgroundView.setSelected(checked);
            // The price background colour follows the selection state, with a 14 dp radius
            // argument.
            ViewCompat.setBackground(priceView, DrawableFactory.createBackground(backgroundView.getContext(), Color.parseColor(checked ? "#dadeff" : "#edefff"), 0, 0, AppUtil.dpToPxFrame(14f)));

            priceView.setText(object.title);
            nameView.setText(object.detail);

            // Each optional part sets its visibility on every bind, so a recycled holder shows
            // nothing left over from its previous item: no extStr hides the extra group, no
            // couponRemark hides the coupon group, and no tipStr hides the corner badge.
            boolean remark = !StringUtil.isEmpty(object.extStr);
            extraGroup.setVisibility(remark ? View.VISIBLE : View.GONE);

            extraTextView.setText(object.extStr);

            boolean hasCouponRemark = !TextUtils.isEmpty(object.couponRemark);
            couponText.setText(object.couponRemark);
            couponGroup.setVisibility(hasCouponRemark ? View.VISIBLE : View.GONE);

            boolean showTips = !StringUtil.isEmpty(object.tipStr);
            extraConnerView.setVisibility(showTips ? View.VISIBLE : View.GONE);
            extraConnerView.setText(object.tipStr);

            // Both icons are requested on every bind, whether or not their groups are visible.
            imageLoader.pullForImageView(object.couponExtIcon, couponIcon);
            imageLoader.pullForImageView(object.extIcon, extraIcon);
        }
    }
}
