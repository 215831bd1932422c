/*
 * Builds a full-height editor for a WIN_EDIT form: setData takes the form's first item, keeps it
 * when it is a PortalItem_Style14, hides the style view's divider and places a focused EditText,
 * showing the item's content as its hint, inside a ScrollView. The content area's height is the
 * screen height minus the status bar and 44dp. Callers read the typed text and the source item
 * back through getEditText and getEditItem; clearData keeps both.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.tormelin.R;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.util.DensityUtil;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style14;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

/**
 * 模块View,显示可编辑的信息
 */
public class WinEditFormView extends FormView {
	/**
	 * Reset at the start of each WIN_EDIT setData, so it reflects only the latest form's first
	 * item.
	 */
	private ProtocolData.PortalItem_Style14 editItem;
	private ScrollView scrollView;
	/**
	 * Created by setData only when an editor is built; null before that.
	 */
	EditText editText;
	public WinEditFormView(Context context) {
		this(context, null);
	}

	public WinEditFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.WIN_EDIT;
	}

	// form.style == FormStyle.WIN_EDIT
	@Override
	public final <E> void setData(E data,Bundle extra) {
		super.setData(data,extra);

		View contentView = null;

		// Example: a 1920px screen with a 60px status bar at density 3 (44dp = 132px) gives 1920 -
		// 60 - 132 = 1728px of content height.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());

		if (data != null) {
			if (data instanceof PortalForm) {
				PortalForm form = (PortalForm) data;
				if (form != null && form.style == FormStyle.WIN_EDIT.value
						&& form.dataItemList != null && !form.dataItemList.isEmpty()) {
					PortalItem_BaseStyle item = form.dataItemList.get(0);
					editItem = null;
					if (item != null && item instanceof PortalItem_Style14) {
						editItem = (PortalItem_Style14) item;
					}
					
					StyleView styleView = getStyleView();
					if(styleView != null){
						// The divider is hidden for any non-empty WIN_EDIT form, even when its
						// first item is not PortalItem_Style14.
						styleView.setDriverVisibility(View.GONE);
					}

					// editItem is cleared above, so only this form's first item builds the editor.
					if(editItem != null){
						scrollView = new ScrollView(getContext());
						editText = new EditText(getContext());
						editText.setGravity(Gravity.TOP | Gravity.LEFT);
						editText.setBackgroundColor(getResources().getColor(R.color.semitransparent));
						editText.setTextSize(16.0f);
						editText.setTextColor(getResources().getColor(R.color.content_title));
						int padding_w = DensityUtil.dipToPx(15.0f);
						int padding_h = DensityUtil.dipToPx(19.0f);
						editText.setPadding(padding_w, padding_h, padding_w, padding_h);
						editText.setLineSpacing(DensityUtil.dipToPx(5.0f), 1.0f);
						// The item's content appears only as the hint, so the field starts empty.
						editText.setHint(editItem.content);
						editText.setFocusable(true);
						editText.addTextChangedListener(new EditTextWatcher(this));
						editText.requestFocus();

						scrollView.addView(editText);
						contentView = scrollView;
					}
					
				}
			}
		}
		// When no editor was built, a null contentView is still passed in with the computed
		// height.
		addContentView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - statusBarHeight - DensityUtil.dipToPx(44.0f)));
	}

	@Override
	public final <E> void clearData(E data,Bundle extra) {
	}

	@Override
	public final View findItemView(int id, int index) {
		return super.findItemView(id, index);
	}

	public final EditText getEditText() {
		return editText;
	}

	public final ProtocolData.PortalItem_Style14 getEditItem() {
		return editItem;
	}

}
