/*
 * Holds the views of a shop panel made of a header, a "view more" link and three goods cells, and
 * binds goods data into them. findViews must run first, since it looks up the header views and
 * creates the cell holders and the clickable-view array. Until then bindShopGoods and layoutItems
 * fail on the null holder array. One shared click listener is set on the link and on every cell.
 * Each bound object is stored as a tag under style_click_wrap_data, so the listener can read what
 * was clicked.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frameutil.PriceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.DrawableFactory;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class ShopPanelHolder {
	private View rootView;
	private final View.OnClickListener clickListener;
	public TextView nameText;
	public TextView subTitleText;
	public View goodsPanel;
	public View activePanel;
	public TextView viewMoreText;
	public View dividerView;

	ShopGoodsItemHolder[] goodsItemHolders;
	View[] clickableViews;


	/**
	 * One goods cell. The constructor looks up its child views and makes the whole cell clickable
	 * with the shared listener.
	 */
	public static class ShopGoodsItemHolder {
		public View itemView;
		private FrameLayout coverPanel;
		RoundedImageView coverImage;
		TextView itemName;
		ImageView maskImage;
		TextView priceText;
		TextView couponText;

		LinearLayout pricePanel;

		public ShopGoodsItemHolder(View view, View.OnClickListener clickListener) {
			this.itemView = view;
			coverPanel = (FrameLayout) view.findViewById(R.id.panel_cover);
			coverImage = (RoundedImageView) view.findViewById(R.id.cover);
			// Two corners of the cover are rounded by 3dp and the other two stay square.
			coverImage.setCornerRadius(AppUtil.dpToPxFrame(3), AppUtil.dpToPxFrame(3), 0, 0);

			itemName = (TextView) view.findViewById(R.id.item_name);
			maskImage = (ImageView) view.findViewById(R.id.mask);
			priceText = (TextView) view.findViewById(R.id.price);
			couponText = (TextView) view.findViewById(R.id.coupon);
			pricePanel = (LinearLayout) view.findViewById(R.id.panel_price);

			view.setOnClickListener(clickListener);
		}


		/**
		 * The tag lets the click listener recover this goods item. Cover and label images load
		 * through the shared image pullover with the same callback, and the price is formatted by
		 * PriceUtil.
		 */
		public void bindGoods(ProtocolData.ShopGoods item, IDrawablePullover.DisplayCallback callback) {
			itemView.setTag(R.id.style_click_wrap_data, item);
			DrawablePulloverHolder.getPullover().pullForImageView(item.goodsImgUrl, coverImage, callback);
			DrawablePulloverHolder.getPullover().pullForImageView(item.labelImgUrl, maskImage, callback);
			itemName.setText(item.goodsName);
			priceText.setText(PriceUtil.formatPrice(item.goodsPrice));
			couponText.setText(item.goodsGift);
		}

		/**
		 * Makes the cover panel a square of itemSize and sets the cell width to match; the cell
		 * height is left as it is. The layout params are changed in place.
		 */
		public void setSize(int itemSize) {
			ViewGroup.LayoutParams imageLayoutParams = coverPanel.getLayoutParams();
			imageLayoutParams.width = itemSize;
			imageLayoutParams.height = itemSize;
			itemView.getLayoutParams().width = itemSize;
		}

		public void setVisible(boolean visible) {
			// INVISIBLE rather than GONE, so hidden cells keep their space and the visible cells
			// do not shift.
			itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Reads day or night mode on every call and builds fresh background drawables. In night
		 * mode a translucent dark overlay covers the cover image; in day mode the overlay is
		 * cleared.
		 */
		public void applyTheme() {
			AppSettings settings = AppSettings.getInstance();
			boolean isDayStyle = settings.isDayMode();
			Context context = itemView.getContext();
			GradientDrawable bg = DrawableFactory.createShape(context,
					Color.parseColor(isDayStyle ? "#f1ffffff" : "#3b3b3b"),
					Color.parseColor(isDayStyle ? "#e7e7e7" : "#3b3b3b"),
					AppUtil.dpToPxFrame(0.3f),
					AppUtil.dpToPxFrame(3)
			);
			ViewCompat.setBackground(itemView, bg);

			coverPanel.setForeground(isDayStyle ? null : DrawableFactory.createShape(context, Color.parseColor("#33000000"), 0, 0, AppUtil.dpToPxFrame(3)));
			itemName.setTextColor(Color.parseColor(isDayStyle ? "#333333" : "#dbffffff"));

			couponText.setTextColor(Color.parseColor(isDayStyle ? "#e11200" : "#98ffffff"));

			ViewCompat.setBackground(couponText, DrawableFactory.createShape(itemView.getContext(),
					Color.parseColor(isDayStyle ? "#fdeae9" : "#762b23"),
					0, 0, AppUtil.dpToPxFrame(1.5f)
			));
		}
	}

	public ShopPanelHolder(View view, View.OnClickListener clickListener) {
		this.rootView = view;
		this.clickListener = clickListener;
	}

	public void bindShopGoods(ProtocolData.Response_30010_ShopGoodsInfo goodsInfo, IDrawablePullover.DisplayCallback callback) {
		// The whole goods info is tagged on "view more", while each cell is tagged with its own
		// goods item.
		viewMoreText.setTag(R.id.style_click_wrap_data, goodsInfo);

		nameText.setText(goodsInfo.recommendName);
		subTitleText.setText(goodsInfo.recommendSubName);

		// shopGoodsItem must be non-null. With 2 goods, cells 0 and 1 are bound and cell 2 is
		// hidden; goods beyond the third are ignored.
		int goodsCount = goodsInfo.shopGoodsItem.size();

		int totalGoodsCount = goodsItemHolders.length;
		for (int i = 0; i < totalGoodsCount; i++) {
			boolean visible = i < goodsCount;
			goodsItemHolders[i].setVisible(visible);
			if (visible) {
				goodsItemHolders[i].bindGoods(goodsInfo.shopGoodsItem.get(i), callback);
			}
		}
	}

	public void findViews() {
		nameText = rootView.findViewById(R.id.name);
		subTitleText = rootView.findViewById(R.id.sub_title);
		goodsPanel = rootView.findViewById(R.id.panel_active_goods);
		activePanel = rootView.findViewById(R.id.panel_active);
		dividerView = rootView.findViewById(R.id.divider);
		viewMoreText = rootView.findViewById(R.id.view_more);
		viewMoreText.setOnClickListener(clickListener);

		int totalWidth = rootView.getContext().getResources().getDisplayMetrics().widthPixels;

		goodsItemHolders = new ShopGoodsItemHolder[3];
		goodsItemHolders[0] = new ShopGoodsItemHolder(rootView.findViewById(R.id.item_0), clickListener);
		goodsItemHolders[1] = new ShopGoodsItemHolder(rootView.findViewById(R.id.item_1), clickListener);
		goodsItemHolders[2] = new ShopGoodsItemHolder(rootView.findViewById(R.id.item_2), clickListener);

		// Order: the view-more link, then cells 0 to 2.
		clickableViews = new View[]{viewMoreText,
				goodsItemHolders[0].itemView,
				goodsItemHolders[1].itemView,
				goodsItemHolders[2].itemView,
		};
	}

	public View[] getClickableViews() {
		return clickableViews;
	}

	public void layoutItems(float pageWidth) {
		// Subtracts 13dp on each side and divides by 3.1698112. For example, with pageWidth 1080
		// and 13dp = 39px, (1080 - 78) / 3.1698112 gives 316, so the three cells take 948 of the
		// 1002 remaining pixels.
		int itemSize = (int) ((pageWidth - AppUtil.dpToPxFrame(13) * 2) / 3.1698112f);
		for (ShopGoodsItemHolder item : goodsItemHolders) {
			item.setSize(itemSize);
		}
	}
}
