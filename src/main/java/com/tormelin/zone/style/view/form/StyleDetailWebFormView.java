/*
 * Builds book detail cards, each from one PortalItem_Style8. A card shows the cover, a collect
 * button, the title, a star rating, a price icon and HTML "other info", and also writes counters
 * into the enclosing StyleLayout. A PortalForm bind rebuilds a vertical container with one card
 * per Style8 item. A single item bind makes one card the whole content. findViewAt walks down from
 * that container to the deepest view under a point. The static collect method is the entry point
 * that sends the collect action with the current collectState.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.cache.BookImageCache;
import com.tormelin.common.view.CoverStyle;
import com.tormelin.common.view.HtmlTextHelper;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style8;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.ValueUtil;
import com.tormelin.zone.ndaction.NdActionHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;

public class StyleDetailWebFormView extends FormView {
	/**
	 * The vertical list of cards from the last PortalForm bind. findViewAt searches it.
	 */
	private LinearLayout itemContainer;

	/**
	 * 1 when the book last bound, or whose collect button was tapped, is collected, 0 otherwise. It
	 * is sent as a string with the collect action.
	 */
	int collectState;
	/**
	 * Overwritten for each book; each button's listener keeps its own book's collectState.
	 */
	TextView collectButton;

	public StyleDetailWebFormView(Context context) {
		super(context);
	}

	public StyleDetailWebFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.DETAIL_WEB;
	}

	/**
	 * 绑定数据 data可能是PortalForm也有可能是：PortalItem_Style8
	 */
	@Override
	public final <E> void onBindData(E data, Bundle bundle) {
		View view = null;
		super.onBindData(data, bundle);
		if (null != data) {
			if (data instanceof PortalForm) {
				// 样式形态
				PortalForm form = (PortalForm) data;
				// The container is recreated on every form bind, so cards from an earlier bind are
				// dropped.
				itemContainer = null;
				if (itemContainer == null) {
					itemContainer = new LinearLayout(getContext());
					itemContainer.setOrientation(LinearLayout.VERTICAL);
				}

				// 设置数据
				if (form != null && form.style == NdDataConst.FormStyle.DETAIL_WEB.value && null != form.dataItemList
						&& !form.dataItemList.isEmpty()) {
					int length = form.dataItemList.size();
					for (int i = 0; i < length; i++) {
						PortalItem_BaseStyle tmp = form.dataItemList.get(i);
						// Null entries and items of any other style are skipped, so they produce
						// no card.
						if (tmp == null || !(tmp instanceof PortalItem_Style8))
							continue;
						PortalItem_Style8 style = (PortalItem_Style8) tmp;
						View bookView = createBookView(style);
						if (null != itemContainer && null != bookView) {
							itemContainer.addView(bookView, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					}
				}
				view = itemContainer;

			} else if (data instanceof PortalItem_BaseStyle) {
				PortalItem_BaseStyle style = (PortalItem_BaseStyle) data;
				bundle.getInt("data_index");
				bundle.getInt("data_size");
				if (null != style) {
					// The item is cast without a check, so it must be a PortalItem_Style8 or a
					// ClassCastException is thrown.
					view = createBookView((PortalItem_Style8) style);
				}
			}
		}
		// Content is the container, the single card, or null when the data matched neither branch.
		setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final <E> void onUpdateData(E data, Bundle bundle) {
	}

	@Override
	public final View findViewAt(int parentX, int parentY) {
		// Converts the point into each found child's coordinates by subtracting its left and top,
		// then searches inside it. It stops at the first view that is not a ViewGroup, or at null.
		// Example: point (50, 300) over a card whose top is 250 and left 0 is searched again
		// inside the card at (50, 50).
		View tagView = findChildAt(itemContainer, parentX, parentY);
		while (null != tagView && tagView instanceof ViewGroup) {
			parentX -= tagView.getLeft();
			parentY -= tagView.getTop();
			tagView = findChildAt(tagView, parentX, parentY);
		}
		return tagView;
	}

	/** 创建书本View */
	private View createBookView(PortalItem_Style8 style) {
		View bookView = null;
		if (null != style) {
			bookView = View.inflate(getContext(), R.layout.book_detail_info_view, null);
			// 设置封面
			BookImageCache.putCoverUrl(style.resID, style.img);
			// Each bind step returns the same view it receives. bindCollection also overwrites the
			// collectButton and collectState fields for this book.
			bookView = bindCoverView(style, bookView);

			// 设置收藏按钮
			bookView = bindCollection(style, bookView);

			// 设置标题
			bookView = bindTitle(style, bookView);

			// 设置评星
			bookView = bindStar(style, bookView);

			// 设置付费信息
			bookView = bindCharge(style, bookView);

			// 设置其它信息
			bindOtherInfo(style, bookView);

			// 设置其它信息
			bindOther(style);
		}
		return bookView;
	}

	/**
	 * 绑定付费信息
	 */
	private View bindCharge(PortalItem_Style8 style, View bookView) {
		String priceIcon = style.priceIcon;
		// The price icon is bound only when a drawablePullover is set; the icon is a square of
		// DensityUtil.getIconSize() on each side.
		if (null != bookView && null != drawablePullover) {
			IconView moneyIconView = (IconView) bookView.findViewById(R.id.moneyInfoIcon);
			if (null != moneyIconView) {
				moneyIconView.setDrawablePullover(drawablePullover);
				moneyIconView.setIconShape(DensityUtil.getIconSize(), DensityUtil.getIconSize());
				moneyIconView.setIcon(priceIcon);
			}
		}
		return bookView;
	}

	/**
	 * 绑定评星
	 */
	private View bindStar(PortalItem_Style8 style, View bookView) {
		String summary = style.star;
		RatingBar summaryView = null;
		if (null != bookView) {
			summaryView = (RatingBar) bookView.findViewById(R.id.book_summary);
			// An empty star string leaves the rating unchanged; otherwise Float.parseFloat throws
			// NumberFormatException on a non-numeric value.
			if (!TextUtils.isEmpty(summary) && null != summaryView) {
				summaryView.setRating(Float.parseFloat(summary));
			}
		}
		return bookView;
	}

	/**
	 * 绑定书本标题
	 */
	private View bindTitle(PortalItem_Style8 style, View bookView) {
		String title = style.title;
		String titleMsg = style.titleMessage;

		TextView titleTxt = null;
		if (null != bookView) {
			titleTxt = (TextView) bookView.findViewById(R.id.book_info_title_text);
			if (!TextUtils.isEmpty(title) && null != titleTxt) {
				titleTxt.setText(title);

				// The plain title is shown at once. A TitleLoadTask is started only when there is
				// a titleMessage and a drawablePullover, so a book without them keeps the plain
				// text.
				if (!TextUtils.isEmpty(titleMsg) && null != drawablePullover) {
					new TitleLoadTask(this, titleMsg, title, titleTxt).execute();
				}
			}
		}

		return bookView;
	}

	/**
	 * Both helpers do nothing when this view has no StyleLayout.
	 */
	private void setIntData(String key, int value) {
		StyleLayout layout = getStyleLayout();
		if (null != layout)
			layout.putIntData(key, value);
	}

	private void setBoolData(String key, boolean value) {
		StyleLayout layout = getStyleLayout();
		if (null != layout) {
			layout.putBooleanData(key, value);
		}
	}

	private View bindOther(PortalItem_Style8 style) {
		setIntData("data_num_flower", ValueUtil.BooleanUtil.toInt(style.flowerNum));
		setIntData("data_num_egg", ValueUtil.BooleanUtil.toInt(style.eggNum));
		setBoolData("data_has_flower", ValueUtil.BooleanUtil.toBoolean(style.hasFlower));
		setBoolData("data_has_egg", ValueUtil.BooleanUtil.toBoolean(style.hasEgg));
		setIntData("data_old_panda_restype", Integer.valueOf(style.oldPandaResType).intValue());
		return null;
	}

	/**
	 * 绑定collection , 数据对象还是PortalItem_Style8 ，这一点需要注意
	 */
	private View bindCollection(PortalItem_Style8 style8, View bookView) {
		// A true hasCollect shows the cancel text with the selected icon and sets collectState to
		// 1; otherwise it shows the collect text and plain icon and sets 0.
		// setCompoundDrawablesWithIntrinsicBounds sets the icon's bounds itself.
		int hasCollect = style8.hasCollect;
		String collectAction = style8.collectAction;
		if (null != bookView) {
			collectButton = (TextView) bookView.findViewById(R.id.collection_button);
			// 构建收藏对象
			Drawable drawable = null;
			if (ValueUtil.BooleanUtil.toBoolean(hasCollect)) {
				// 已经收藏
				collectButton.setText(R.string.str_cancel_collect);
				drawable = getResources().getDrawable(R.drawable.book_collection_icon_selected);
				collectState = 1;
			} else {
				collectButton.setText(R.string.str_collect_book);
				drawable = getResources().getDrawable(R.drawable.book_collection_icon);
				collectState = 0;
			}
			collectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// The listener gets this book's collectAction, and the button is registered with code
			// 66.
			collectButton.setOnClickListener(new CollectClickListener(this, collectAction));
			registerViewEvent(collectButton, 66);
		}
		return bookView;
	}

	private void bindOtherInfo(PortalItem_Style8 style, View bookView) {
		// 设置其他信息
		String otherInfo = style.bookOtherInfo;
		TextView otherInfoTxt;
		if (null != bookView) {
			otherInfoTxt = (TextView) bookView.findViewById(R.id.book_info_other_txt);
			otherInfoTxt.setCursorVisible(false);
			// Only non-empty info is shown. It is first processed by getStyle8OtherInfo, then
			// rendered as HTML with a BookOtherInfoCallback.
			if (null != otherInfoTxt && !TextUtils.isEmpty(otherInfo)) {
				Context context = getContext();
				otherInfo = getStyle8OtherInfo(otherInfo);
				HtmlTextHelper.setHtmlText(context, otherInfoTxt, otherInfo, new BookOtherInfoCallback(this));
			}
		}

	}

	/**
	 * 在以&lt;/a&gt;结尾的段落后补一个&amp;nbsp;，段落以&lt;br&gt;或&lt;br/&gt;分隔
	 */
	private static String getStyle8OtherInfo(String otherInfo) {
		// Only one separator kind is used: "<br>" whenever it occurs, otherwise "<br/>". Example:
		// "<a>x</a><br>y" becomes "<a>x</a>&nbsp;<br>y".
		if (!TextUtils.isEmpty(otherInfo)) {
			boolean contains = otherInfo.contains("<br>");
			String separator;
			if (!contains) {
				contains = otherInfo.contains("<br/>");
				separator = "<br/>";
			} else {
				separator = "<br>";
			}
			if (contains) {
				StringBuilder builder = new StringBuilder();
				// split drops trailing empty strings and gives an empty first part when the text
				// starts with a separator. So the loop skips that part and re-adds both end
				// separators by hand. Example: "<br>a</a><br>b<br>" splits into "", "a</a>", "b"
				// and is rebuilt as "<br>a</a>&nbsp;<br>b<br>".
				boolean startsWith = otherInfo.startsWith(separator);
				boolean endsWith = otherInfo.endsWith(separator);
				String[] parts = otherInfo.split(separator);
				if (parts != null) {
					builder.append(startsWith ? separator : "");
					for (int i = startsWith ? 1 : 0; i < parts.length; i++) {
						String part = parts[i];
						builder.append(part);
						if (part.endsWith("</a>")) {
							builder.append("&nbsp;");
						}
						if (i < parts.length - 1) {
							builder.append(separator);
						}
					}
					builder.append(!endsWith ? "" : separator);
				}
				otherInfo = builder.toString();
			}
		}
		return otherInfo;
	}

	/**
	 * 绑定封面
	 */
	private View bindCoverView(PortalItem_Style8 style, final View bookView) {
		// 书封面图片资源
		String resCover = style.img;
		String resMaskCover = style.maskImg;

		StyleBookCoverView coverView;
		if (null != bookView) {
			coverView = (StyleBookCoverView) bookView.findViewById(R.id.book_info_view_cover);
			// The cover uses the LARGE style, with the image selector turned off.
			coverView.setCoverStyle(CoverStyle.LARGE);
			coverView.setDrawablePullover(drawablePullover);
			coverView.setMainImageUrl(resCover);
			coverView.setMaskImageUrl(resMaskCover);
			coverView.setIsNeedImageSelector(false);
		}
		return bookView;
	}

	/**
	 * Reads collectState when the call is made and sends it as "0" or "1". The view's context must
	 * be an Activity, because it is cast without a check.
	 */
	static void collect(StyleDetailWebFormView view, String collectAction) {
		NdActionHelper.executeAction((Activity) view.getContext(), collectAction, String.valueOf(view.collectState),
				null, new CollectResultListener(view));
	}
}
