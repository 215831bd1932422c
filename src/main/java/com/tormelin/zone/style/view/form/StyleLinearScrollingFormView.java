/*
 * Shows a portal form as a strip of single-line HTML text items beside an icon, laid out for
 * scrolling either horizontally or vertically, or shows one item on its own. onBind builds the
 * views through createLayout or createItemView and puts them in a frame one screen wide and one
 * item tall. createLayout takes the animation settings from the first item and sizes the strip.
 * computeScroll moves the container as the shared Scroller advances, and when a run ends it posts
 * message 100 to scrollHandler after animateTimer seconds; onUnbind does the same when there is
 * more than one item. findViewAt maps touch coordinates onto the built views.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ImageSize;
import com.tormelin.util.DensityUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;

import java.util.ArrayList;

public class StyleLinearScrollingFormView extends FormView {
	/** 滚动效果：滚动条 */
	Scroller scroller;

	/** 滚动动画：时间间隔 */
	int animateTimer;

	/** 滚动动画：一屏滚动时间 */
	int animateOneScreenTimer;

	/** 滚动动画：方向 */
	int animateType;

	/**
	 * One width per view in the strip, including the copy of the first item added at the end;
	 * filled only for the two horizontal directions.
	 */
	int[] itemWidths;

	/**
	 * A third of the screen width, added to each horizontal item's width as a gap before the next
	 * text.
	 */
	private int itemMinWidth;

	/** 容器 */
	LinearLayout container;

	private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

	/**
	 * Summed size of the strip, width for horizontal and height for vertical scrolling; these
	 * become the container's layout size.
	 */
	private int totalWidth;
	private int totalHeight;

	int itemHeight;

	int screenWidth;
	
	private int rightPadding;
	int leftPadding;
	
	/**
	 * Number of data items, not counting the copy added at the end; onUnbind restarts scrolling
	 * only when this is above 1.
	 */
	int itemCount;
	
	int spacing;
	
	IconView iconView;
	
	View contentView;

	/** Handler对象：正在处理滚动 */
	Handler scrollHandler = new ScrollHandler(this);

	/**
	 * Set only by createLayout, so findViewAt returns null after a single item was bound.
	 */
	private ProtocolData.PortalForm form;

	public StyleLinearScrollingFormView(Context context) {
		super(context);
	}

	public StyleLinearScrollingFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.LINEAR_SCROLLING;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <E> void onBind(E data, Bundle extInfo) {
		super.onBind(data, extInfo);

		// 初始化对象，获取配置
		scroller = new Scroller(getContext(), new LinearInterpolator());

		// Sizes are read on every bind, before createLayout runs, because the item widths and
		// paddings there depend on them.
		itemHeight = (int) getResources().getDimension(R.dimen.my_center_item_start_heihgt);
		screenWidth = ImageSize.getInstance().width;
		itemMinWidth = screenWidth / 3;
		leftPadding = (int) getResources().getDimension(R.dimen.my_center_item_padding_left);
		rightPadding = (int) getResources().getDimension(R.dimen.my_center_item_padding_right);
		// 绑定item
		View item = null;

		if (data != null) {
			if (data instanceof ProtocolData.PortalForm) {
				item = createLayout((ProtocolData.PortalForm) data);
			} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {
				ProtocolData.PortalItem_BaseStyle portalItem = (ProtocolData.PortalItem_BaseStyle) data;
				// index
				extInfo.getInt("data_index");

				if (portalItem != null&&portalItem instanceof ProtocolData.PortalItem_Style13) {
					item = createItemView((ProtocolData.PortalItem_Style13)portalItem);
				}
			}
		}
		
		contentView = item;
		// The frame is one screen wide and one item tall, so only one row of the strip shows at a
		// time.
		addContent(item, new FrameLayout.LayoutParams(screenWidth, itemHeight));
		contentView.setBackgroundResource(R.drawable.style_content_bg);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final <E> void onUnbind(E data, Bundle extInfo) {
		// Any pending message 100 is removed before a new one is sent, so only one stays queued;
		// the delay turns animateTimer from seconds into milliseconds.
		if (itemCount > 1) {
			if (scrollHandler != null) {
				scrollHandler.removeMessages(100);
				scrollHandler.sendEmptyMessageDelayed(100, animateTimer * 1000);
			}
		}
	}

	/**
	 * 创建滚动布局
	 */
	private View createLayout(ProtocolData.PortalForm data) {
		form = data;
		LinearLayout layout = new LinearLayout(getContext());
		container = layout;
		container.setOrientation(LinearLayout.HORIZONTAL);
		//加入图标
		iconView = new IconView(getContext());
		iconView.setPadding(leftPadding, 0, 0, 0);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(iconView,iconParams);
		//内容
		container = null;
		if (container == null) {
			container = new LinearLayout(getContext());
		}
		if (data != null && data.style == NdDataConst.FormStyle.LINEAR_SCROLLING.value && data.dataItemList != null
				&& !data.dataItemList.isEmpty()) {
			items = data.dataItemList;
			itemCount = items.size();
			itemWidths = new int[itemCount+1];
			totalWidth = 0;
			totalHeight = 0;
			// The loop runs one step past the last item and maps that step back to position 0, so
			// the strip ends with the same text it starts with; for 3 items, j = 0,1,2,3 uses
			// positions 0,1,2,0.
			for (int j = 0; j <= itemCount; j++) {
				int pos = j == itemCount? 0: j;
				ProtocolData.PortalItem_BaseStyle protocol = data.dataItemList.get(pos);
				if (protocol == null || !(protocol instanceof ProtocolData.PortalItem_Style13)) {
					continue;
				}

				ProtocolData.PortalItem_Style13 _protocol = (ProtocolData.PortalItem_Style13) protocol;

				if (!TextUtils.isEmpty(_protocol.left)) {
					_protocol.left = _protocol.left.replace("<>", "");
				}

				// Animation settings and the first icon come from the first item only; if that
				// item is not a Style13, they keep their earlier values.
				if (j == 0) {
					animateTimer = _protocol.animateTimer;
					animateOneScreenTimer = _protocol.animateOneScreenTimer;
					animateType = _protocol.animateType;
					setIconView(0);
				}

				View view = createItemView(_protocol);

				if (view != null) {
					// 加入布局
					view.setPadding((int) getResources().getDimension(R.dimen.my_center_item_new_icon_w) + view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

					// 绑定item
					if (TextUtils.isEmpty(_protocol.rightHref)) {
						bindItem(view, NdDataConst.FormStyle.toFormStyle(data.style), _protocol);
					}

					LinearLayout.LayoutParams params;
					if (animateType == NdDataConst.AnimateType.TO_LEFT.value
							|| animateType == NdDataConst.AnimateType.TO_RIGHT.value) {
						// createItemView always adds the TextView first, so child 0 is the text;
						// if it were missing, this item's width would stay 0.
						TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
						if (textView != null) {
							textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							textView.setSingleLine(false);
							textView.setLines(1);
							//计算出整条文字的宽度
							TextPaint textPaint = textView.getPaint();
							CharSequence text = textView.getText();
							int width = (int)textPaint.measureText(text, 0, text.length());
							//当文字宽度超出屏幕宽度时，因为单行，所以文字默认将继续往右侧扩展。
							itemWidths[j] = (width > screenWidth ? width: screenWidth) + itemMinWidth;
							//得到总宽度
							totalWidth += itemWidths[j];
							//重新设置每个文字的宽度
							textView.getLayoutParams().width = itemWidths[j];
						}
						params = new LinearLayout.LayoutParams(itemWidths[j], itemHeight);
					} else {
						// Vertical strips stack full-width rows, each one item tall.
						totalHeight += itemHeight;
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
					}
					container.addView(view, params);
				}
			}
			if (animateType == NdDataConst.AnimateType.TO_LEFT.value
					|| animateType == NdDataConst.AnimateType.TO_RIGHT.value) {
				layout.setPadding(0, 0, rightPadding, 0);
				container.setOrientation(LinearLayout.HORIZONTAL);
				// The container is as wide as all the items together, so it is wider than the
				// frame and the rest is reached by scrolling.
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(totalWidth, itemHeight);
				layout.addView(container, containerParams);
			}else{
				container.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
				// Weight 1 lets the vertical strip take the row width left over after the icon.
				containerParams.weight = 1;
				layout.addView(container, containerParams);
			}
		}
		
		return layout;
	}
	
	/**
	 * Registers a GlobalLayoutListener on the icon only for the two horizontal directions;
	 * vertical scrolling registers none.
	 */
	public void setIconView() {
		if (iconView == null) {
			return;
		}
		if (animateType == NdDataConst.AnimateType.TO_LEFT.value
				|| animateType == NdDataConst.AnimateType.TO_RIGHT.value) {//移动
			ViewTreeObserver observer = iconView.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		}
	}

	public void setIconView(int index) {
		// Returns without any change for an index outside items or a non-Style13 entry, and also
		// when iconView or drawablePullover is not yet set.
		if (index < 0 || items == null || items.size() <= index) {
			return;
		}
		ProtocolData.PortalItem_BaseStyle protocol = items.get(index);
		if (protocol == null || !(protocol instanceof ProtocolData.PortalItem_Style13)) {
			return;
		}
		ProtocolData.PortalItem_Style13 _protocol = (ProtocolData.PortalItem_Style13) protocol;
		if (iconView == null) {
			return;
		}
		String url = _protocol.leftIcon;
		if (iconView == null || drawablePullover == null) {
			return;
		}
		iconView.setDrawablePullover(drawablePullover);
		// The icon is shown as a 30 dp square.
		int size = DensityUtil.dp2px(30.0F);
		iconView.setIconShape(size, size);
		iconView.setIcon(url);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// 更新项目滚动显示
		if (scroller != null && scroller.computeScrollOffset()) {
			// 更新滚动位置
			if (container != null) {
				int curX = scroller.getCurrX();
				int curY = scroller.getCurrY();

				// Scroller values are negated before scrollTo, so a positive scroller offset moves
				// the content right and down rather than left and up.
				container.scrollTo(-curX, -curY);
				// postInvalidate starts another draw pass, which calls computeScroll again until
				// the scroller stops.
				postInvalidate();
			}

			// 关闭动作
			if (scroller.isFinished()) {
				// 添加消息
				if (scrollHandler != null) {
					scrollHandler.removeMessages(100);
					scrollHandler.sendEmptyMessageDelayed(100, animateTimer * 1000);
				}
			}
		}
	}

	/**
	 * 创建滚动子项
	 */
	private View createItemView(ProtocolData.PortalItem_Style13 protocol) {
		// Returns null only for a null item; otherwise it always returns a layout whose first
		// child is the text.
		if (protocol == null) {
			return null;
		}

		LinearLayout layout = new LinearLayout(getContext());
		
		int rightPadding = (int) getResources().getDimension(R.dimen.my_center_item_padding_right);
		// 设置样式
		layout.setPadding(0, layout.getPaddingTop(), rightPadding, layout.getPaddingBottom());
		layout.setGravity(Gravity.CENTER_VERTICAL );

		// 创建左边部份
		TextView textView = new TextView(getContext());

		if (!TextUtils.isEmpty(protocol.left)) {
			// The item's left text is trimmed and parsed as HTML; when it is empty, the TextView
			// stays blank.
			textView.setText(Html.fromHtml(protocol.left.trim()));
		}
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(getResources().getColorStateList(R.color.style_id_color));
		textView.setTextSize(16.0F);
		textView.setSingleLine(true);
		layout.addView(textView);
		// Touches on every item go to the same ItemTouchListener bound to this form view.
		layout.setOnTouchListener(new ItemTouchListener(this));
		return layout;
	}

	@Override
	public final View findViewAt(int x, int y) {
		View view = null;

		if (form != null) {
			// For multi-column forms the lookup goes down level by level, subtracting each view's
			// left and top so the coordinates stay relative to the next child, until it reaches a
			// view that is not a group, or nothing.
			if (form.rowCol > 1) {
				view = container;

				while (view != null && view instanceof ViewGroup) {
					x -= view.getLeft();
					y -= view.getTop();

					view = findChildAt(view, x, y);
				}
			} else {
				view = findChildAt(container, x, y);
				
				// Single-column forms check only the container's direct children and fall back to
				// the whole content view.
				if (view == null) {
					view = contentView;
				}
			}
		}

		return view;
	}
}
