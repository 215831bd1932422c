/*
 * Builds a square tab entry for a PortalItem_Style7 item: a vertical, centred column holding a
 * fixed-size framed icon with a single-line caption below it, which is then handed to the form
 * with setFormContent. For any other data no view is built, and the form receives a null content.
 * The icon shows a loading placeholder until drawablePullover delivers the image to
 * SquareIconLoadListener. The listener is given the icon view, the square size and the frame.
 * updateData does nothing, so the content changes only when bindData runs again.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ImageSize;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.style.view.StyleView;

public class MockSquareFormView extends MockTabBaseFormView {

	public MockSquareFormView(Context context) {
		super(context);
	}

	public MockSquareFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.MockType.ZERO_SCREEN_SQUARE;
	}

	@Override
	public final <E> void bindData(E data, Bundle args) {
		super.bindData(data, args);
		
		// The enclosing style view may be absent; when it is present, its driver is set to GONE
		// before the content is built.
		StyleView driver = getStyleView();
		if (driver != null)
			driver.setDriverVisibility(View.GONE);
		
		// child stays null unless data is a PortalItem_Style7, and in that case setFormContent
		// still receives the null.
		View child = null;
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if (data != null && data instanceof PortalItem_BaseStyle) {
			PortalItem_BaseStyle style = (PortalItem_BaseStyle) data;
			if (style != null && style instanceof PortalItem_Style7) {
				PortalItem_Style7 item = (PortalItem_Style7) style;
				
				LinearLayout layout = new LinearLayout(getContext());
				layout.setGravity(Gravity.CENTER);
				layout.setOrientation(LinearLayout.VERTICAL);
				child = layout;
				
				LinearLayout.LayoutParams lparam;
				
				lparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				// The MATCH_PARENT values above are overwritten here, so the icon frame is a
				// square of mock_tab_icon_size pixels, truncated by the int cast (48.7 px becomes
				// 48).
				int factor = (int) getResources().getDimension(R.dimen.mock_tab_icon_size);
				lparam.width = factor;
				lparam.height = factor;
				
				LinearLayout dropGroup = new LinearLayout(getContext());
				dropGroup.setGravity(Gravity.CENTER);
				dropGroup.setBackgroundResource(R.drawable.mock_tab_drop_bg);
				layout.addView(dropGroup,lparam);
				// Horizontal padding is 4.5 dip and vertical padding is 4 dip, so the icon sits
				// slightly inset from the frame background on all sides.
				dropGroup.setPadding(DensityUtil.dipToPx(4.5F), DensityUtil.dipToPx(4), DensityUtil.dipToPx(4.5F), DensityUtil.dipToPx(4));
				
				ImageView dropIconView = new ImageView(getContext());
				dropIconView.setBackgroundResource(R.drawable.mock_tab_default_cooperate_bg);
				dropIconView.setScaleType(ImageView.ScaleType.FIT_XY);
				dropIconView.setImageResource(R.drawable.action_bar_default_loading);
				
				// The load is skipped when img is empty or no drawablePullover is set; the
				// placeholder image then stays for the life of this content.
				if (!TextUtils.isEmpty(item.img) && drawablePullover != null)
					drawablePullover.pullDrawable(null, item.img, new SquareIconLoadListener(this, dropIconView, factor, dropGroup));
				
				FrameLayout.LayoutParams fparam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				fparam.gravity = Gravity.CENTER;
				dropGroup.addView(dropIconView, fparam);
				
				TextView captionView = new TextView(getContext());
				captionView.setText(item.caption);
				captionView.setTextColor(getResources().getColor(R.color.zone_mock_tab_caption_normalcolor));
				ImageSize imageSize = ImageSize.getInstance();
				// Screens narrower than 720 or shorter than 1280 get 11, others 13: 720x1280 gives
				// 13, while 1080x1200 gives 11 because of its height.
				int textSize = imageSize.width < 720 || imageSize.height < 1280?11:13;
				captionView.setTextSize(textSize);
				// A long caption stays on one line and is cut with an ellipsis at the end instead
				// of wrapping under the icon.
				captionView.setEllipsize(TruncateAt.END);
				captionView.setSingleLine(true);
				
				fparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				fparam.gravity = Gravity.CENTER;
				// The 10 dip top margin separates the caption from the icon frame.
				fparam.topMargin =  DensityUtil.dipToPx(10);
				layout.addView(captionView, fparam);
			}
		}
		setFormContent(child, lparams);
	}
	
	/**
	 * Deliberately empty, so new data reaches this view only through bindData.
	 */
	@Override
	public final <E> void updateData(E data, Bundle args) {
	}

}
