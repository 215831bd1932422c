package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;

public class MockTabCooperateFormView extends MockTabBaseFormView {

	public MockTabCooperateFormView(Context context) {
		// Delegates with null attributes, so both constructors end in the same super call.
		this(context, null);
	}

	public MockTabCooperateFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set only by a bindData call that receives a Style7 item, and not cleared by later binds with
	 * other data.
	 */
	private TextView captionView;
	
	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.MockType.TAB_COOPERATE;
	}

	@Override
	public final <E> void bindData(E data, Bundle args) {
	    super.bindData(data, args);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 55 dip is converted to pixels and rounded: density 1.5 gives 82.5 + 0.5 = 83, and
		// density 2.0 gives 110.5, truncated to 110.
		lparams.height=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dm)+ .5);
		
		TextView buttonView = null;
		
		if (data != null && data instanceof PortalItem_BaseStyle) {
			PortalItem_BaseStyle style = (PortalItem_BaseStyle) data;
			if (style != null && style instanceof PortalItem_Style7) {
				PortalItem_Style7 item = (PortalItem_Style7) style;
				
				buttonView = new TextView(getContext());
				buttonView.setBackgroundResource(R.drawable.mock_cooperatebuttonbg);
				buttonView.setTextColor(getResources().getColorStateList(R.color.store_shelf_book_button_text_color));
				buttonView.setGravity(Gravity.CENTER);
				buttonView.setSingleLine(true);
				buttonView.setTextSize(16.0F);
				buttonView.setText(item.caption);
				setViewStamp(buttonView, 2);
				captionView = buttonView;
			}
		}
		setFormContent(buttonView, lparams);
	}
	
	@Override
	public final <E> void updateData(E data, Bundle args) {
		// Ignored for non-Style7 data or before any Style7 bind; args is never read.
		if (data != null && data instanceof PortalItem_Style7 && captionView != null) {
			captionView.setText(((PortalItem_Style7) data).caption);
		}
	}
	
}
