/*
 * Builds the content of a head-ad form. bindData accepts only a PortalForm whose style equals the
 * HEAD_AD value and whose item list is non-empty. From that list it takes the first
 * PortalItem_Style18 and wraps it in a padded vertical LinearLayout. createHeadAdLayout turns that
 * item into a StyleHeadAdView, which uses the form's shared drawablePullover and gets a click
 * listener bound to this form and the item. The resulting layout, which is null when the data does
 * not qualify, is handed to setFormContent to fill the parent.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style18;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleHeadAdView;

import java.util.ArrayList;

public class HeadAdFormView extends FormView
{
	public HeadAdFormView(Context context)
	{
		super(context);
	}
	
	public HeadAdFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public final Enum<?> getFormStyle()
	{
		return FormStyle.HEAD_AD;
	}
	
	@Override
	public final <E> void bindData(E data, Bundle savedInstance)
	{
		super.bindData(data, savedInstance);
		LinearLayout layout = null;
		
		if (data != null && data instanceof PortalForm)
		{
			PortalForm form = (PortalForm) data;
			
			if (form != null && form.style == FormStyle.HEAD_AD.value && form.dataItemList != null
					&& !form.dataItemList.isEmpty())
			{
				Resources resource = getResources();
				DisplayMetrics dm = resource.getDisplayMetrics();
				
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				// Converts dp to px and rounds with +0.5 before truncating; for example, at
				// density 2.0, 13dp gives 26 and 8dp gives 16.
				int hPadding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm) + 0.5);
				int vPadding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm) + 0.5);
				layout.setPadding(hPadding, vPadding, hPadding, vPadding);
				
				// style 18的头部广告，只有一个
				ArrayList<PortalItem_BaseStyle> items = form.dataItemList;
				int size = items.size();
				PortalItem_BaseStyle item = null;
				PortalItem_Style18 item_Style18 = null;
				FrameLayout topLayout = null;
				
				// Null items and items of any other type are skipped. The loop ends at the first
				// Style18 item that yields a layout, so any later Style18 items are never shown.
				for (int i = 0; i < size; i++)
				{
					if (i >= size)
					{
						break;
					}
					
					item = items.get(i);
					
					if (item == null || !(item instanceof PortalItem_Style18))
					{
						continue;
					}
					
					item_Style18 = (PortalItem_Style18) item;
					// Once it has a non-null item, createHeadAdLayout always returns a
					// FrameLayout, so in practice the first Style18 item found is the one
					// displayed.
					topLayout = createHeadAdLayout(item_Style18);
					
					if (topLayout != null)
					{
						layout.addView(topLayout);
						break;
					}
				}
			}
		}
		
		// 将布局添加到View中
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // If the data check failed, layout is still null here and is passed on unchanged.
        setFormContent(layout, lp);
	}
	
	private FrameLayout createHeadAdLayout(PortalItem_Style18 item)
	{
		FrameLayout layout = null;
		
		if(item != null)
		{
			layout = new FrameLayout(getContext());
			
			StyleHeadAdView view = new StyleHeadAdView(getContext());
			view.setDrawablePullover(drawablePullover);
			// The item's num field sets the ad view's column count, and its items list supplies
			// the ad entries.
			view.setColNum(item.num);
			view.setData(item.items);
			registerDrawableView(view, 128);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(view, lp);
			// The listener receives both this form and the item, so a click handler can reach the
			// form and the ad data it was built from.
			view.setOnImageClickListener(new HeadAdClickListener(this, item));
		}
		
		return layout;
	}
	
	@Override
	public final <E> void afterBind(E data, Bundle savedInstance)
	{
		super.afterBind(data, savedInstance); 
	}
}
