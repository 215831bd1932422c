/*
 * Hosts a shop-goods panel through a `ShopPanelHolder`, which is created in every constructor; its
 * views are looked up in `onFinishInflate`. `bindGoods` sizes the items for a width, binds the
 * goods, then gives all price rows one shared orientation. `refreshChildren` applies the current
 * text colour with reduced alpha to secondary parts. Clicks are turned into in-app actions based
 * on the clicked view's tag and always reported to the analytics SDK.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShopDataParaView extends LinearLayout implements ViewBasedPage.ViewContainer, View.OnClickListener {
	private ProtocolData.Response_30010_ShopGoodsInfo goodsInfo;

	ShopPanelHolder viewHolder;

	private void initViews() {
		viewHolder = new ShopPanelHolder(this, this);
	}

	@Override
	public View[] getChildViews() {
		// Supplies the holder's clickable views for the `ViewBasedPage.ViewContainer` contract.
		return viewHolder.getClickableViews();
	}

	@Override
	public void refreshChildren() {
		int color = AppSettings.getInstance().getTextColor();
		viewHolder.nameText.setTextColor(color);
		// The AND mask lowers an opaque colour's alpha to 0xAA (about 67%) and keeps its RGB
		// channels.
		viewHolder.subTitleText.setTextColor(color & 0xAAFFFFFF);
		viewHolder.dividerView.setBackgroundColor(color & 0xAAFFFFFF);

		viewHolder.viewMoreText.setTextColor(color & 0xAAFFFFFF);
		Drawable more = ResourceUtil.getTintDrawable(color, R.drawable.right_more);
		// 255 / 5 = 51, so the arrow is drawn at about 20% opacity.
		more.setAlpha(255 / 5);
		viewHolder.viewMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, more, null);

		for (ShopPanelHolder.ShopGoodsItemHolder itemHolder : viewHolder.goodsItemHolders) {
			itemHolder.applyTheme();
		}
	}

    public void bindGoods(float widthPx,ProtocolData.Response_30010_ShopGoodsInfo goodsInfo, IDrawablePullover.DisplayCallback callback) {
		// Item layout runs before the price panels are measured, because each panel is compared
		// with its item view's layout width.
		viewHolder.layoutItems(widthPx);
		this.goodsInfo = goodsInfo;
		viewHolder.bindShopGoods(goodsInfo,callback);

		// 价格栏放不下时改为纵向布局
		for(ShopPanelHolder.ShopGoodsItemHolder holder : viewHolder.goodsItemHolders){
			// Every row is reset to horizontal with a 3dp top margin first, so an earlier switch
			// to vertical does not persist across binds.
			holder.pricePanel.setOrientation(LinearLayout.HORIZONTAL);
			((ViewGroup.MarginLayoutParams)holder.pricePanel.getLayoutParams()).topMargin = AppUtil.dpToPxFrame(3);
		}
		boolean vertical = false;

		for(ShopPanelHolder.ShopGoodsItemHolder holder : viewHolder.goodsItemHolders){
			// Each panel is measured unconstrained to get its natural width. If one panel is wider
			// than its item, for example 130px against 120px, every row switches to vertical so
			// all items match.
			holder.pricePanel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (holder.pricePanel.getMeasuredWidth() > holder.itemView.getLayoutParams().width ) {
				vertical = true;
				break;
			}
		}
		if (vertical) {
			for(ShopPanelHolder.ShopGoodsItemHolder holder : viewHolder.goodsItemHolders){
				holder.pricePanel.setOrientation(LinearLayout.VERTICAL);
				((ViewGroup.MarginLayoutParams)holder.pricePanel.getLayoutParams()).topMargin = AppUtil.dpToPxFrame(1);
			}
		}
    }

    public ShopDataParaView(Context context) {
		super(context);
		initViews();
	}

	public ShopDataParaView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ShopDataParaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ShopDataParaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// A `ShopGoods` tag opens a mall-detail action built from its recommend id, goods id and
		// platform, and a goods-info tag runs its `recommendLink`. Any other tag, or a context
		// that is not a `BaseActivity`, triggers no action.
		Object tag = v.getTag(R.id.style_click_wrap_data);
		if (v.getContext() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) v.getContext();
            if(tag instanceof ProtocolData.ShopGoods){
                ProtocolData.ShopGoods shopGoods = (ProtocolData.ShopGoods)tag;
                activity.executeNdAction(String.format("ndaction:tomalldetail(recommendid=%s&goodsid=%s&sourceplatform=%d)",String.valueOf(shopGoods.recommendId),shopGoods.newGoodsId,shopGoods.platform));
            }else if(tag instanceof ProtocolData.Response_30010_ShopGoodsInfo) {
                activity.executeNdAction(((ProtocolData.Response_30010_ShopGoodsInfo) tag).recommendLink);
            }
		}
		// Reached for every click, whether or not an action ran.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		viewHolder.findViews();
	}
}
