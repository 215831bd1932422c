/*
 * Renders a page-turn bar from the first item of a WIDGET_PAGE form: a left arrow text, a centered
 * middle button and a right arrow text in a 70dp horizontal strip. The arrows get
 * UpButtonClickListener and DownButtonClickListener with this view, and the middle button gets a
 * bound action plus a CenterButtonClickListener. The static pageUp and pageDown helpers use
 * findTopImgForm to locate the visible StyleTopImgFormView in the list row just above this one and
 * ask it to show the previous or next page. findViewAt hit-tests against the strip kept in
 * contentView.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.StyleView;

/**
 *
 * 翻页条
 *
 */

public class StyleWidgetPageFormView extends FormView {
    /**
     * Strip built by the last bind, or null; findViewAt searches it.
     */
    private View contentView;

	public StyleWidgetPageFormView(Context context) {
		super(context);
	}

	public StyleWidgetPageFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.WIDGET_PAGE;
	}

	@Override
	public final <E> void bindData(E data, Bundle bundle) {
        super.bindData(data, bundle);

		LinearLayout layout = null;

		if (data != null && data instanceof ProtocolData.PortalForm) {
			ProtocolData.PortalForm portalForm = (ProtocolData.PortalForm) data;
			// Nothing is drawn unless the form is WIDGET_PAGE with a non-empty item list; layout
			// stays null otherwise.
			if (portalForm != null
					&& portalForm.style == NdDataConst.FormStyle.WIDGET_PAGE.value
					&& portalForm.dataItemList != null
					&& !portalForm.dataItemList.isEmpty()) {
				layout = new LinearLayout(getContext());

				// 15dp side padding on the strip and 8dp top and bottom padding on both arrow
				// texts.
				int padding = DensityUtil.dip2px(15);

				int topPadding = DensityUtil.dip2px(8);

				layout.setPadding(padding, 0, padding, 0);

				// Only the first item is read, and it must be a PortalItem_Style6; any other type
				// leaves an empty padded strip.
				ProtocolData.PortalItem_BaseStyle itemData = portalForm.dataItemList
						.get(0);
				if (itemData != null
						&& itemData instanceof ProtocolData.PortalItem_Style6) {
					ProtocolData.PortalItem_Style6 styleData = (ProtocolData.PortalItem_Style6) itemData;

					int paddigDrawable = DensityUtil.dip2px(3);

					LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					TextView leftTextView = new TextView(getContext());
					leftTextView.setGravity(Gravity.CENTER_VERTICAL);
					leftTextView.setPadding(0, topPadding, 0, topPadding);

					leftTextView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.arrow_left, 0, 0, 0);

					leftTextView.setCompoundDrawablePadding(paddigDrawable);

					leftTextView.setTextColor(getResources().getColorStateList(
							R.color.library_default_text_color));
					leftTextView.setTextSize(16);
					leftTextView.setText(styleData.upButton);
					leftTextView.setOnClickListener(new UpButtonClickListener(
							this));
					layout.addView(leftTextView, arrowParams);

					// The weight-1 frame takes the width left between the arrows and centers a
					// 128dp wide middle button in it.
					FrameLayout centerLayout = new FrameLayout(getContext());
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams1.gravity = Gravity.CENTER;
					layoutParams1.weight = 1;
					layout.addView(centerLayout, layoutParams1);

					final String centerButtonAction = styleData.centerButtonAction;

					TextView centerView = new TextView(getContext());
					centerView
							.setBackgroundResource(R.drawable.page_turn_center_bg);
					centerView.setTextColor(getResources().getColor(
							R.color.color_666666));
					centerView.setTextSize(16);
					centerView.setGravity(Gravity.CENTER);
					centerView.setText(styleData.centerButton);
					bindClickAction(centerView, NdDataConst.FormStyle.WIDGET_PAGE, styleData);
					FrameLayout.LayoutParams centerParam = new FrameLayout.LayoutParams(
							DensityUtil.dip2px(128),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					centerParam.gravity = Gravity.CENTER;
					centerLayout.addView(centerView, centerParam);

					// An empty centerButton label hides the middle button but keeps its frame, so
					// the arrows stay at the edges.
					centerView.setVisibility(TextUtils
							.isEmpty(styleData.centerButton) ? View.GONE
							: View.VISIBLE);

					// The CenterButtonClickListener is set after bindClickAction and carries the
					// centerButtonAction read above.
					centerView.setOnClickListener(new CenterButtonClickListener(
							this, centerButtonAction));

					TextView rightTextView = new TextView(getContext());
					rightTextView.setGravity(Gravity.CENTER_VERTICAL);
					rightTextView.setPadding(0, topPadding, 0, topPadding);
					rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.arrow_right, 0);
					rightTextView.setCompoundDrawablePadding(paddigDrawable);

					rightTextView.setTextColor(getResources().getColorStateList(
							R.color.library_default_text_color));
					setStyleFlag(rightTextView, 2);
					rightTextView.setTextSize(16);
					rightTextView.setText(styleData.downButton);
					rightTextView.setOnClickListener(new DownButtonClickListener(
							this));

					FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					layout.addView(rightTextView, rightParams);
				}
			}
		}

        contentView = layout;
        // The strip is 70dp tall whatever it holds, including when contentView is null.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(70));
        setContentView(contentView, params);
	}

	@Override
	public final <E> void bindItem(E data, Bundle bundle) {
        // No per-item binding; the whole bar comes from bindData.
        return;
    }

    @Override
    public final View findViewAt(int x, int y) {
        return findChildAt(contentView, x, y);
    }

    /**
     * Finds the row above: adapter position minus 1, minus the first visible position, gives a
     * child index, e.g. position 8 with first visible 5 gives child 2. Returns the first visible
     * StyleTopImgFormView in that row, or null if the row is not a StyleView or has none.
     */
    final StyleTopImgFormView findTopImgForm() {
        StyleView styleView = getStyleView();
        if (styleView != null) {
            StyleListView listView = styleView.getListView();
            if (listView != null) {
                View sub = listView.getChildAt(listView.getPositionForView(styleView) - 1 - listView.getFirstVisiblePosition());
                if (sub != null && sub instanceof StyleView) {
                    StyleView subStyleView = (StyleView) sub;
                    FormView formView;
                    for (int i = 0, size = subStyleView.getFormCount(); i < size; i++) {
                        formView = subStyleView.getFormView(i);
                        if (formView != null && formView instanceof StyleTopImgFormView) {
                            if (formView.getVisibility() == View.VISIBLE) {
                                return (StyleTopImgFormView) formView;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // 上一页：作用于前一行可见的图片表单
    static void pageUp(StyleWidgetPageFormView view) {
        // Does nothing when findTopImgForm finds no visible image form.
        StyleTopImgFormView formView = view.findTopImgForm();
        if (formView != null) {
            formView.showPrevious();
        }
    }

    // 下一页：作用于前一行可见的图片表单
    static void pageDown(StyleWidgetPageFormView view) {
        // Does nothing when findTopImgForm finds no visible image form.
        StyleTopImgFormView formView = view.findTopImgForm();
        if (formView != null) {
            formView.showNext();
        }
    }
}
