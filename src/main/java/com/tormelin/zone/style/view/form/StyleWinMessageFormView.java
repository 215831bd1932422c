/*
 * Builds the content of a WIN_MESSAGE form from either a whole PortalForm or a single item,
 * turning each PortalItem_Style5 into a vertical block and stacking several blocks when the form
 * has more than one item. An item shows a title and subtitle, then either its innerHtml (an
 * underlined link when it has an href, a JavaScript-enabled SuperWebView otherwise) or its
 * introduce text in a line-limited SmartTextView with a hidden expand button. Every web view
 * created is recorded so destroy can detach and destroy it before the base class cleans up. The
 * "item_show_extend" state kept in the StyleView decides whether the introduce text is
 * line-limited.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.tormelin.R;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.SuperWebView;
import com.tormelin.util.DensityUtil;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style5;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

/**
 * 模块View，显示item信息
 */
public class StyleWinMessageFormView extends FormView {

	/**
	 * Holds only the most recently created web view; destroy() tears down every one in webViews.
	 */
	private SuperWebView webView;
	/**
	 * Every SuperWebView built by createItemView is appended here, so earlier web views can still
	 * be destroyed after the webView field has moved on to a newer one.
	 */
	private final List<SuperWebView> webViews = new ArrayList<SuperWebView>();
	/**
	 * One client instance is shared by all web views of this form view.
	 */
	private WebViewClient webViewClient = new ContentWebViewClient(this);

	public StyleWinMessageFormView(Context context) {
		super(context);
	}

	public StyleWinMessageFormView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.WIN_MESSAGE;
	}

	// form.style == FormStyle.WIN_MESSAGE
	@Override
	public final <E> void setData(E data,Bundle extra) {
		// contentView stays null when data is null, of another type, has a different style or an
		// empty item list, and that null is still passed to addContentView.
		super.setData(data,extra);

		View contentView = null;

		if (data != null) {
			if (data instanceof ProtocolData.PortalForm) {
				PortalForm form = (PortalForm) data;
				if (form != null && form.style == FormStyle.WIN_MESSAGE.value
						&& form.dataItemList != null
						&& !form.dataItemList.isEmpty()) {

					// Items are cast to PortalItem_Style5 with no type check, so the list must
					// hold only that subtype.
					if (form.dataItemList.size() > 1) {
						LinearLayout viewContainer = new LinearLayout(
								getContext());
						viewContainer.setOrientation(LinearLayout.VERTICAL);
						for (ProtocolData.PortalItem_BaseStyle portalItem : form.dataItemList) {
							if(portalItem != null){
								View itemView = createItemView((PortalItem_Style5)portalItem);
								// createItemView returns null for items with neither innerHtml nor
								// introduce; those items add nothing to the stack.
								if(viewContainer != null && itemView != null){
									viewContainer.addView(itemView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
								}
							}
						}
						contentView = viewContainer;
					} else {
						// A single item is used directly, without the extra vertical wrapper.
						ProtocolData.PortalItem_BaseStyle portalItem = form.dataItemList.get(0);
						if(portalItem != null){
							contentView = createItemView((PortalItem_Style5)portalItem);
						}
					}
					
				}
			} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {
				ProtocolData.PortalItem_BaseStyle portalItem = (ProtocolData.PortalItem_BaseStyle) data;
				// Unlike the list path, a lone item is type-checked; any other subtype leaves
				// contentView null.
				if(portalItem != null && portalItem instanceof PortalItem_Style5){
					View itemView = createItemView((PortalItem_Style5)portalItem);
					contentView = itemView;
				}
			}
		}
		addContentView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final <E> void clearData(E data,Bundle extra) {
		// Unbinds whichever item view (full or normal) is currently showing, leaving the other one
		// bound.
		if (showingFull) {
			if (fullItemView != null) {
				fullItemView.bindData(null);
				fullItemView.setDataBound(false);
			}
		} else {
			if (itemView != null) {
				itemView.bindData(null);
				itemView.setDataBound(false);
			}
		}
	}

	@Override
	public final void destroy() {
		// The current webView is skipped here and torn down after the list is cleared, so that the
		// field can be nulled too; each view is removed from its parent before it is destroyed.
		for (SuperWebView oldView : webViews) {
			if (oldView != webView) {
				if (oldView.getParent() instanceof ViewGroup) {
					((ViewGroup) oldView.getParent()).removeView(oldView);
				}
				oldView.removeAllViews();
				oldView.destroy();
			}
		}
		webViews.clear();
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup vgroup = (ViewGroup) parent;
				vgroup.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.destroy();
	}

	/**
	 * Returns null unless the item has innerHtml or introduce; for example, an item with only a
	 * title "A" builds a title view that is then discarded.
	 */
	private View createItemView(PortalItem_Style5 item){
		LinearLayout content = null;

		if(item != null){
			DensityUtil.dipToPx(15.0f);
			int mVerticalMargin = DensityUtil.dipToPx(10.0f);

			LinearLayout viewContainer = new LinearLayout(getContext());
			viewContainer.setOrientation(LinearLayout.VERTICAL);

			if(!TextUtils.isEmpty(item.title)){
				TextView titleTextView = new TextView(getContext());
				titleTextView.setTextColor(getResources().getColor(
						R.color.content_title));
				titleTextView.setTextSize(22.0f);
				titleTextView.setText(item.title);
				LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleLp.topMargin = mVerticalMargin;
				viewContainer.addView(titleTextView, titleLp);
			}

			if (!TextUtils.isEmpty(item.subTitle)) {
				TextView subTitleTextView = new TextView(getContext());
				subTitleTextView.setTextColor(getResources().getColor(
						R.color.gray_deep));
				subTitleTextView.setTextSize(14.0f);
				subTitleTextView.setText(item.subTitle);
				subTitleTextView.setEllipsize(TruncateAt.END);
				subTitleTextView.setSingleLine();
				LinearLayout.LayoutParams subTitleLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The subtitle sits 10dp below the top when there is no title, and 2dp below the
				// title otherwise.
				subTitleLp.topMargin = DensityUtil.dipToPx((float) (TextUtils
						.isEmpty(item.title) ? 10 : 2));
				viewContainer.addView(subTitleTextView, subTitleLp);
			}

			// 4dp under a title or subtitle, 10dp when both are empty; only the introduce branch
			// uses this margin.
			int contentTopMargin = DensityUtil.dipToPx(4.0f);
			if (TextUtils.isEmpty(item.title)
					&& TextUtils.isEmpty(item.subTitle)) {
				contentTopMargin = mVerticalMargin;
			}

			// innerHtml wins over introduce; with an href it becomes a tappable link, without one
			// it is rendered in a web view.
			if(!TextUtils.isEmpty(item.innerHtml)){//优先innerHtml
				if(!TextUtils.isEmpty(item.href)){
					TextView innerHtmlTextView = new TextView(getContext());
					innerHtmlTextView.setGravity(Gravity.CENTER);
					innerHtmlTextView.setTextSize(18);
					innerHtmlTextView.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					innerHtmlTextView.getPaint().setAntiAlias(true);
					innerHtmlTextView.setTextColor(getResources().getColor(R.color.theme_blue));
					innerHtmlTextView.setText(Html
							.fromHtml(item.innerHtml));
					LinearLayout.LayoutParams innerHtmlLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					innerHtmlLp.gravity = Gravity.CENTER;
					// These margins are raw pixels, not converted from dip like the other spacing.
					innerHtmlLp.topMargin = 20;
					innerHtmlLp.bottomMargin = 20;
					viewContainer.addView(innerHtmlTextView, innerHtmlLp);
					final String url = item.href;
					innerHtmlTextView
							.setOnClickListener(new HrefClickListener(this, url));
				}else{
					// webView
					int padding = DensityUtil.dipToPx(2.0f);
					viewContainer.setPadding(DensityUtil.dipToPx(6.0f), padding, padding, padding);
					viewContainer.setMinimumHeight(13);
					SuperWebView webView = new SuperWebView(getContext());
					// In a multi-item form this field ends up holding only the last web view
					// built; the earlier ones reach destroy through webViews.
					this.webView = webView;
					webViews.add(webView);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setBackgroundColor(getResources().getColor(R.color.white));
					webView.setWebViewClient(this.webViewClient);
					String innerHtml = item.innerHtml;
					if (!TextUtils.isEmpty(innerHtml)) {
						// HTML that sets no line-height is wrapped in a span with line-height 27px
						// (13 + 14), e.g. "<b>x</b>" becomes the span opening tag, then
						// "<b>x</b>", then "</span>".
						if (!innerHtml.contains("line-height")) {
							int fontSize = 13;
							String head = String
									.format("<span style='line-height:%dpx; vertical-align:middle;' display:inline-block>",
											fontSize + 14);
							innerHtml = head + innerHtml + "</span>";
						}
					}
					// The content is loaded with an empty base URL and an empty history URL,
					// encoded as utf-8.
					webView.loadDataWithBaseURL("", innerHtml, "text/html", "utf-8",
							"");
					LinearLayout.LayoutParams webViewTrueParam = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					setViewFlags(webView, 128);
					viewContainer.addView(webView, webViewTrueParam);
				}
				content = viewContainer;
			}else if (!TextUtils.isEmpty(item.introduce)){
				int padding = DensityUtil.dipToPx(15.0f);
				float lineSpacingExtra = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

				StyleView styleView = getStyleView();
				// With no style view the text is line-limited by default; otherwise the stored
				// "item_show_extend" flag decides, defaulting to true.
				boolean showExtend = true;
				if (styleView != null)
					showExtend = styleView.getBooleanState("item_show_extend", true);

				viewContainer.setPadding(padding, 0, padding, padding);

				LinearLayout.LayoutParams explainLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				explainLp.topMargin = contentTopMargin;

				LinearLayout.LayoutParams expandLp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				expandLp.gravity = Gravity.RIGHT;

				SmartTextView mExplainTextView = new SmartTextView(getContext());
				mExplainTextView.setTextColor(getResources().getColor(R.color.content_title));
				mExplainTextView.setTextSize(16.0f);
				mExplainTextView.setLineSpacing(lineSpacingExtra, 1.2f);
				viewContainer.addView(mExplainTextView, explainLp);

				TextView mExpand = new TextView(getContext());
				mExpand.setGravity(Gravity.CENTER_VERTICAL);
				mExpand.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.my_ic_expand), null, null, null);
				mExpand.setTextColor(getResources().getColor(R.color.gray_deep));
				mExpand.setTextSize(15);
				mExpand.setText(R.string.style_explain_expand);
				setViewFlags(mExpand, 2);

				mExpand.setOnClickListener(new ExpandClickListener(this, mExplainTextView));
				// The expand button starts hidden; the only references to it are the
				// ExpandClickListener above and the EllipsizeListener registered below.
				mExpand.setVisibility(View.GONE);
				viewContainer.addView(mExpand, expandLp);

				mExplainTextView.setOnEllipseListener(new EllipsizeListener(this,mExpand,showExtend));

				// Example: maxRows 5 with showExtend true gives a 5-line limit; maxRows 0 or
				// showExtend false leaves the line count unlimited.
				int maxShowlines = Integer.MAX_VALUE;
				if (item.maxRows > 0)
					maxShowlines = item.maxRows;
				mExplainTextView.setMaxLines(!showExtend ? Integer.MAX_VALUE : maxShowlines);
				// The text is given last, after the line limit and the ellipsis listener are in
				// place.
				mExplainTextView.setOriginalText(item.introduce);
				mExplainTextView.invalidate();
				content = viewContainer;
			}
		}

		return content;
	}

	// Stores "item_show_extend" as false in the style view; the flag argument is not used
	static void saveShowExtend(StyleWinMessageFormView view, boolean showExtend) {
		// The view must be non-null; without a style view the call does nothing.
		StyleView styleView = view.getStyleView();
		if (styleView != null) {
			styleView.setBooleanState("item_show_extend", false);
		}
	}
}
