/*
 * Builds a single rectangular tile for a mock item: a padded LinearLayout with a background,
 * holding one full-size ImageView. bindData takes a PortalItem_Style7 directly rather than a form.
 * When the item has an image URL and a drawablePullover is set, it starts an image load through
 * drawablePullover.pullDrawable. The result is handed to MockImageLoadCallback together with the
 * target ImageView. Data that is not a Style7 item leaves the content null.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.util.DensityUtil;

public class MockRectangleFormView extends MockTabBaseFormView {
	
	public MockRectangleFormView(Context context) {
		super(context);
	}
	
	public MockRectangleFormView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
    @Override
	public final Enum<?> getFormStyle() {
		return MockType.ZERO_SCREEN_RECTANGLE;
	}

	@Override
	public final <E> void bindData(E data, Bundle savedInstance) {
		super.bindData(data, savedInstance);
		LinearLayout rectangleLayout = null;
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(data != null && data instanceof PortalItem_BaseStyle) {
			PortalItem_BaseStyle item_BaseStyle = (PortalItem_BaseStyle)data;
			
			if(item_BaseStyle != null && item_BaseStyle instanceof PortalItem_Style7) {
				PortalItem_Style7 item_Style7 = (PortalItem_Style7)item_BaseStyle;
				
				rectangleLayout = new LinearLayout(getContext());
				rectangleLayout.setGravity(Gravity.CENTER);
				rectangleLayout.setBackgroundResource(2130838714);
				// setPadding takes left, top, right and bottom, so hp (4.5dp) is applied to the
				// sides and wp (4dp) to the top and bottom.
				int hp = DensityUtil.dipToPx(4.5f), wp = DensityUtil.dipToPx(4f);
				rectangleLayout.setPadding(hp, wp, hp, wp);
				
				ImageView slocView = new ImageView(getContext());
				slocView.setBackgroundResource(2130838713);
				slocView.setScaleType(ImageView.ScaleType.FIT_XY);
				// A local image resource is set first, so the tile shows something before or
				// without a network image.
				slocView.setImageResource(2130837593);
				// No load starts when img is empty or no drawablePullover is available; the tile
				// then keeps the local image.
				if(!TextUtils.isEmpty(item_Style7.img) && drawablePullover != null) {
					drawablePullover.pullDrawable(null, item_Style7.img, new MockImageLoadCallback(this, slocView));
				}
				FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				slp.gravity = Gravity.CENTER;
				rectangleLayout.addView(slocView, slp);
			}
		}
		
		// flp makes the content fill the parent in both directions. rectangleLayout is null if the
		// data did not qualify.
		setFormContent(rectangleLayout, flp);
	}
	
	/**
	 * The body is empty and does not call super, so no afterBind work runs for this form.
	 */
	@Override
	public final <E> void afterBind(E data, Bundle savedInstance) {
		
	}
	
}
