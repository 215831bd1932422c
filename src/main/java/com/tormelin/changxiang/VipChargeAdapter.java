/*
 * Binds VIP charge items to one of two row layouts, chosen for the whole list by setViewType
 * rather than per item. Type 1 uses the vip_up row, and any other value uses the charge row. Both
 * holders keep the adapter so that bindData can ask isSelected for each item and mark the row's
 * main view selected. Each holder decides once, in its constructor, whether the corner badge
 * appears as an image or as text, based on a boolean resource.
 */
package com.tormelin.changxiang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.BaseListAdapter;

public class VipChargeAdapter extends BaseListAdapter<ProtocolData.Response_10301_ChargeItem, VipChargeAdapter.BaseVipChargeViewHolder> {
    /**
     * This value is shared by every row: 0 gives the charge row and 1 gives the vip_up row.
     */
    private int viewType = 0;

    public VipChargeAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseVipChargeViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType ignores its argument and returns the field, so the holder type follows
        // the last setViewType value, not the viewType passed in.
        if(getItemViewType(viewType) == 1){
            return new VipUpItemViewHolder(this, inflate(R.layout.list_item_chang_xiang_vip_up));
        }else{
            return new VipChargeItemViewHolder(this, inflate(R.layout.list_item_chang_xiang_vip_charge));
        }
    }

    /**
     * With getViewTypeCount fixed at 2, the value is meant to be 0 or 1.
     */
    public void setViewType(int type){
        viewType = type;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static abstract class BaseVipChargeViewHolder extends BaseListAdapter.BaseViewHolder<ProtocolData.Response_10301_ChargeItem> {
        public BaseVipChargeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class VipUpItemViewHolder extends BaseVipChargeViewHolder{

        TextView originPrice;
        TextView title;
        View unitView;
        View mainView;
        TextView priceView;
        TextView cornerTextView;
        ImageView cornerImage;
        View cornerView;
        private BaseListAdapter adapter;
        public VipUpItemViewHolder(BaseListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            originPrice = itemView.findViewById(R.id.origin_price);
            // OR-ing keeps the paint's existing flags and adds strike-through, so the text in
            // originPrice is drawn crossed out.
            originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            title =  itemView.findViewById(R.id.title);

            mainView = itemView.findViewById(R.id.main);
            unitView = itemView.findViewById(R.id.unit);

            // The background is built in code from two colours and two dp sizes converted to px,
            // not taken from the layout.
            ViewCompat.setBackground(mainView, DrawableFactory.createStrokeRoundDrawable(getContext(), Color.parseColor("#fff6e7"),Color.parseColor("#be8d3a"), AppUtil.dpToPxFrame(2), AppUtil.dpToPxFrame(11)));

            priceView = itemView.findViewById(R.id.price);
            cornerTextView = itemView.findViewById(R.id.corner_text);
            cornerImage = itemView.findViewById(R.id.corner_img);
            cornerView = itemView.findViewById(R.id.corner);

            // Exactly one badge form is visible: the image when the resource flag is true, the
            // text otherwise.
            boolean isSpain = ResourceUtil.getBool(R.bool.is_ereader_spain_product);
            cornerTextView.setVisibility(isSpain ? View.GONE : View.VISIBLE);
            cornerImage.setVisibility(isSpain ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void bindData(ProtocolData.Response_10301_ChargeItem data) {
            priceView.setText(String.valueOf(data.needMoney));
            // INVISIBLE keeps the badge's space when showCorner is not 1, whereas the charge row
            // uses GONE and collapses it.
            cornerView.setVisibility(data.showCorner == 1 ? View.VISIBLE : View.INVISIBLE);
            // The struck-through view shows subTitle rather than a separate price field.
            originPrice.setText(data.subTitle);
            // Selection is set on every bind, so a recycled holder never keeps the previous item's
            // selected state.
            mainView.setSelected(adapter.isSelected(data));
        }
    }

    public static class VipChargeItemViewHolder extends BaseVipChargeViewHolder{

        TextView title;
        TextView moneyText;
        TextView subTitle;
        View cornerView;
        ImageView cornerImage;
        TextView cornerTextView;
        ConstraintLayout mainLayout;

        private BaseListAdapter adapter;
        public VipChargeItemViewHolder(BaseListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            moneyText = itemView.findViewById(R.id.money);
            cornerView = itemView.findViewById(R.id.corner);
            cornerImage = itemView.findViewById(R.id.corner_img);
            cornerTextView = itemView.findViewById(R.id.corner_text);

            boolean isSpain = ResourceUtil.getBool(R.bool.is_ereader_spain_product);
            cornerTextView.setVisibility(isSpain ? View.GONE : View.VISIBLE);
            cornerImage.setVisibility(isSpain ? View.VISIBLE : View.GONE);

            mainLayout = itemView.findViewById(R.id.main);
        }

        @Override
        protected void bindData(ProtocolData.Response_10301_ChargeItem data) {
            title.setText(data.title);
            subTitle.setText(data.subTitle);

            boolean corner = data.showCorner == 1;

            mainLayout.setSelected(adapter.isSelected(data));
            cornerView.setVisibility(corner ? View.VISIBLE : View.GONE);
            // needMoney is formatted through the vip_need_money string resource, while the vip_up
            // row shows it as a bare number.
            moneyText.setText(ResourceUtil.getString(R.string.vip_need_money, data.needMoney));
        }
    }
}
