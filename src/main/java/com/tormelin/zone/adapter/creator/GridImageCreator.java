/*
 * Binds one row of a book grid that shows up to three covers side by side. createHolder builds a
 * GridImageHolder whose three GridCellHolder cells each cache their cover and message views
 * through bindView. bindHolder then takes the first three entries of the FormItem, casts them to
 * PortalItem_Style41 and hands each to bindCell with its column index. bindCell hides, blanks or
 * fills the cell, and adds an optional price line built in setPriceText. The creator remembers the
 * last FormItem it bound and skips binding when handed the same one again.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class GridImageCreator extends BaseItemCreator<GridImageCreator.GridImageHolder, FormItem> {

	public static final String CLASS_NAME = "com.tormelin.zone.adapter.creator.z0";

	public GridImageCreator() {
		super(R.layout.item_form_humanistic_top_grid_image);
	}

	/**
	 * One row's views: the row root plus left, center and right cells, which bindHolder fills with
	 * items 0, 1 and 2 in that order.
	 */
	public class GridImageHolder implements ItemHolder {
		public View root;
		
		GridCellHolder cellLeft;
		GridCellHolder cellCenter;
		GridCellHolder cellRight;
	}

	public class GridCellHolder {
		View root;
		StyleBookCoverView cover;
		TextView message;

		/**
		 * Builds the price line for cellType 1 or 2: the type's label in green at 1.2x size,
		 * followed by the struck-through pricePerThousand string; any other cellType clears the
		 * text.
		 */
		private void setPriceText(Context context, ProtocolData.PortalItem_Style41 item41, TextView messageView) {
			String cellText = "";
			if (item41.cellType == 1) {
				cellText = context.getResources().getString(R.string.free_bookstore);
			} else if (item41.cellType == 2) {
				cellText = context.getString(R.string.one_per_thousand);
			}

			// cellText stays empty for cellType values other than 1 and 2, so a positive but
			// unknown type shows an empty message view.
			if (StringUtil.isNullOrEmpty(cellText)) {
				messageView.setText("");
			} else {
				SpannableStringBuilder priceBuilder = new SpannableStringBuilder();

				SpannableString freeStr = new SpannableString(cellText);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color
						.text_green_auxiliary_color_new));
				freeStr.setSpan(colorSpan, 0, cellText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				freeStr.setSpan(new RelativeSizeSpan(1.2f), 0, cellText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				// The formatted price is appended after the highlighted label, so the label always
				// reads first and the crossed-out price second.
				String modeString = String.format(context.getString(R.string.three_per_thousand),
						item41.pricePerThousand);
				SpannableString defaultStr = new SpannableString(modeString);
				defaultStr.setSpan(new StrikethroughSpan(), 0, modeString.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				priceBuilder.append(freeStr);
				priceBuilder.append(defaultStr);

				messageView.setText(priceBuilder);
			}
		}

		public void bindCell(Context context, ProtocolData.PortalForm portal, ProtocolData.PortalItem_Style41 item41, int index) {
			if (item41 != null) {//为设置统计id
				String position = NdActionBase.getActionName(item41.bookHref);//根据item NdAction 构造出的actionPostionId
				if (!TextUtils.isEmpty(position)) {
					// The tracking tag is set before the rowCol check, so a cell hidden by rowCol
					// still carries its position tag.
					root.setTag(R.id.style_click_track_position, position);
				}
			}

			// rowCol caps how many columns are shown; with rowCol 2 the right cell (index 2) is
			// GONE, while a rowCol of 0 or less shows all three.
			if (portal.rowCol > 0) {
				if (index >= portal.rowCol) {
					root.setVisibility(View.GONE);
					return;
				}
			}

			// A missing item uses INVISIBLE rather than GONE, so the empty cell keeps its width
			// and the other covers stay in their columns.
			root.setVisibility(item41 == null ? View.INVISIBLE : View.VISIBLE);
			if (item41 != null) {
				cover.setDrawablePullover(DrawablePulloverHolder.getPullover());
				cover.setImageUrl(item41.bookImg);
				cover.setMaskImageUrl(item41.maskImg);
				cover.setBookName(item41.bookName);
				// The message view is shown only for a positive cellType and filled only in that
				// case; otherwise it is collapsed.
				message.setVisibility(item41.cellType > 0 ? View.VISIBLE : View.GONE);

				if (item41.cellType > 0) {
					setPriceText(context, item41, message);
				}

				// The click is bound with the creator's item field, which is the FormItem most
				// recently stored by bindHolder.
				ItemActionHelper.bindClick(root, GridImageCreator.this.item, item41);
			}
		}

		/**
		 * Must run before bindCell, since bindCell uses root, cover and message, which are only
		 * assigned here.
		 */
		public void bindView(View root) {
			this.root = root;

			cover = (StyleBookCoverView) root.findViewById(R.id.bookCover);
			message = (TextView) root.findViewById(R.id.message);

			cover.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
			cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(BookCoverLayout.CoverStyle.LARGE));
		}
	}

	@Override
	protected GridImageHolder createHolder(Context context, View root) {
		GridImageHolder holder = new GridImageHolder();
	    holder.root = root;
	    
	    holder.cellLeft = new GridCellHolder();
	    holder.cellLeft.bindView(root.findViewById(R.id.left));
	    
	    holder.cellCenter = new GridCellHolder();
	    holder.cellCenter.bindView(root.findViewById(R.id.center));
	    
	    holder.cellRight = new GridCellHolder();
	    holder.cellRight.bindView(root.findViewById(R.id.right));

	    // Clearing the remembered item makes the first bindHolder after a new holder is created
	    // always run in full.
	    this.item = null;
		return holder;
	}

	/**
	 * Last FormItem bound by this creator; it is shared by every holder the creator makes.
	 */
	private FormItem item;
	@Override
	protected void bindHolder(GridImageHolder holder, FormItem item, IDrawablePullover manager, Context context) {
		if (holder == null) 
			return;
	
		// A repeat call with the same FormItem returns without touching the views.
		if (item == this.item) {
			return;
		} else {
			this.item = item;
		}

		// Rows before the last get 10dp of bottom padding and the last row 12dp; with rowCount 3,
		// rowIndex 0 and 1 get 10dp and rowIndex 2 gets 12dp.
		holder.root.setPadding(holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(),
                (this.item.rowIndex < this.item.rowCount - 1 ? AppUtil.dpToPxFrame(10.0f) : AppUtil.dpToPxFrame(12.0f)));

		// Each slot takes its item only if the list is long enough, so a list of two leaves the
		// right slot null and its cell invisible.
		ProtocolData.PortalItem_Style41 itemLeft = this.item.items.size() > 0 ? (ProtocolData.PortalItem_Style41) this.item.items.get(0) : null;
		ProtocolData.PortalItem_Style41 itemCenter = this.item.items.size() > 1 ? (ProtocolData.PortalItem_Style41) this.item.items.get(1) : null;
		ProtocolData.PortalItem_Style41 itemRight = this.item.items.size() > 2 ? (ProtocolData.PortalItem_Style41) this.item.items.get(2) : null;
		holder.cellLeft.bindCell(context, this.item.form, itemLeft, 0);
		holder.cellCenter.bindCell(context, this.item.form, itemCenter, 1);
		holder.cellRight.bindCell(context, this.item.form, itemRight, 2);
	}
}
