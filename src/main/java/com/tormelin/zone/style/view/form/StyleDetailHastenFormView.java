/*
 * Builds a vertical list: a title row with an optional "more" link, then one row per child of each
 * PortalItem_Style11 item. Each row shows a time label, a progress bar, a message and a ticket
 * label. The bar's maximum is the sum of all ticket counts in that item. onBindData takes either a
 * whole PortalForm, which rebuilds the container, or a single PortalItem_Style11, whose rows are
 * appended to the container kept from the last form bind. Within one item, all time and ticket
 * labels get the same width, measured from the longest strings, so the columns line up.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style11;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.ndaction.NdActionListener;
import com.tormelin.zone.style.view.FormView;

public class StyleDetailHastenFormView extends FormView {

	NdActionListener actionListener = new StyleViewMoreListenerImpl(this);
	/**
	 * Holds the title row and all item rows. It is replaced on each PortalForm bind, and
	 * single-item binds append to it.
	 */
	private LinearLayout itemContainer;

	public StyleDetailHastenFormView(Context context) {
		this(context, null);
	}

	public StyleDetailHastenFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.DETAIL_HASTEN;
	}

	@Override
	public final <E> void onBindData(E data, Bundle bundle) {
		super.onBindData(data, bundle);
		View view = null;
		if (data != null) {
			if (data instanceof PortalForm) {
				PortalForm form = (PortalForm) data;
				// Reset and then recreated, so each form bind starts from an empty container and
				// rows from an earlier bind are not carried over.
				itemContainer = null;
				if (itemContainer == null) {
					itemContainer = new LinearLayout(getContext());
					itemContainer.setOrientation(LinearLayout.VERTICAL);
				}
				view = itemContainer;
				// 添加标题
				View titleView = View.inflate(getContext(), R.layout.form_detail_hastentitle, null);
				TextView title = (TextView) titleView.findViewById(R.id.title);
				title.setText(form.caption);
				TextView more = (TextView) titleView.findViewById(R.id.more);
				// The link is shown only for a non-empty tabButtonCaption; otherwise it is hidden
				// with GONE, so it takes no space.
				if (!TextUtils.isEmpty(form.tabButtonCaption)) {
					more.setText(form.tabButtonCaption);
					Drawable drawable = getResources().getDrawable(R.drawable.arrow_right);
					if (null != drawable) {
						// setCompoundDrawables draws with the drawable's own bounds, so these must
						// be set first or the arrow has zero size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						more.setCompoundDrawables(drawable, null, null, null);
						int padding = DensityUtil.dipToPx(1f);
						more.setCompoundDrawablePadding(padding);
					}
					more.setOnClickListener(new HastenMoreClickListener(this, form));
				} else {
					more.setVisibility(View.GONE);
				}
				// This runs in both branches, so the link is registered with code 2 even when it
				// is hidden.
				registerViewEvent(more, 2);
				addViewToLayout(itemContainer, titleView);

				// 设置数据
				if (form != null && form.style == NdDataConst.FormStyle.DETAIL_HASTEN.value
						&& null != form.dataItemList && !form.dataItemList.isEmpty()) {
					int length = form.dataItemList.size();
					for (int i = 0; i < length; i++) {
						// Every item is cast without a check, so a form of this style must hold
						// only PortalItem_Style11 entries or a ClassCastException is thrown.
						ProtocolData.PortalItem_Style11 style = (ProtocolData.PortalItem_Style11) form.dataItemList
								.get(i);
						bindStyle11Item(style);
					}
				}
			} else if (data instanceof PortalItem_Style11) {
				// 绑定itme
				ProtocolData.PortalItem_Style11 style = (ProtocolData.PortalItem_Style11) data;
				bindStyle11Item(style);
			}
		}

		setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final <E> void onUpdateData(E data, Bundle bundle) {

	}

	/**
	 * 添加一个栏目
	 */
	private void bindStyle11Item(ProtocolData.PortalItem_Style11 style) {
		// A null item or an empty child list adds no rows.
		if (null != style && null != style.childList && !style.childList.isEmpty()) {
			int count = style.childList.size();
			String maxTimeNum = "";
			String maxcard = "";
			// Example: ticketInfo values "3", "5" and "12" give cardTotal 20 and maxcard "12".
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value.
			int cardTotal = 0;
			for (int k = 0; k < count; k++) {
				ProtocolData.PortalItem_Style11_Child child = style.childList.get(k);
				cardTotal += Integer.parseInt(child.ticketInfo);
				if (!TextUtils.isEmpty(child.lengthInfo)) {
					// Keeps the longest lengthInfo by character count; because the comparison is
					// strict, the first of equal-length strings wins.
					maxTimeNum = maxTimeNum.length() < child.lengthInfo.length() ? child.lengthInfo : maxTimeNum;
				}
				if (maxcard.length() < String.valueOf(child.ticketInfo).length()) {
					maxcard = child.ticketInfo;
				}
			}

			for (int k = 0; k < count; k++) {
				ProtocolData.PortalItem_Style11_Child child = style.childList.get(k);
				float ft = 0.0f;
				float ft2 = 0.0f;
				View view = null;
				LinearLayout contentLayout = itemContainer;
				if (null != child) {
					Paint paint = new Paint();
					// Paint text size is in pixels, so 14 here is a fixed pixel size, not a dip
					// size.
					paint.setTextSize(14.0f);
					ft = paint.measureText(maxTimeNum);
					// Both widths are the same for every row of this item, which gives all rows
					// matching column widths.
					ft2 = paint.measureText(getContext().getString(R.string.hasten_card_format, maxcard));
					view = View.inflate(getContext(), R.layout.form_detail_item_hastenstyle, null);
					TextView timeTxt = (TextView) view.findViewById(R.id.time);
					timeTxt.setText(child.lengthInfo);
					LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The measured width plus 30 is passed through dipToPx, as the ticket width
					// plus 25 is below.
					timeParam.width = DensityUtil.dipToPx(ft + 30);
					timeTxt.setLayoutParams(timeParam);
					ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
					// Each bar shows its child's share of the item total: 5 tickets out of 20
					// fills a quarter. If the total is 0, every bar is empty.
					pb.setMax(cardTotal);
					pb.setProgress(Integer.parseInt(child.ticketInfo));
					registerViewEvent(pb, 2048);
					TextView cardMsg = (TextView) view.findViewById(R.id.right);
					cardMsg.setText(child.messageInfo);
					TextView cardTxt = (TextView) view.findViewById(R.id.card);
					cardTxt.setText(getContext().getString(R.string.hasten_card_format, child.ticketInfo));
					LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cardParam.width = DensityUtil.dipToPx(ft2 + 25);
					cardTxt.setLayoutParams(cardParam);
				}
				// For a null child the view stays null, and addViewToLayout then adds nothing.
				addViewToLayout(contentLayout, view);
			}
		}
	}

	/**
	 * 是否把view添加到contentLayout
	 */
	private static void addViewToLayout(LinearLayout contentLayout, View view) {
		// A null container or view is skipped without error; each added row fills the container's
		// width.
		if (null != contentLayout && null != view) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(view, params);
		}
	}

}
