/*
 * Shows hero entries in a horizontally paged PagerLayout whose height is computed from the number
 * of rows on one page. bindData accepts a PortalForm with the DETAIL_HERO style and a non-empty
 * item list. It creates the pager and its HeroPagerAdapter only when none exists, and drops the
 * old pager when updateMode is NONE. pageInfo is created once, when the server reports more
 * records than were delivered, and stays until reset clears it. afterBind passes pageInfo to
 * pagingView, but only when updateMode is NONE.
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

import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.view.PagerListener;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.view.StyleView;
import com.tormelin.zone.style.view.UpdateMode;

import java.util.ArrayList;

/**
 * 英雄区，更多
 */
public class HeroAreaMoreFormView extends HeroAreaBaseFormView
{
	private PagerLayout pager;
	
	private int pageRowCount;
	
	/**
	 * 分页逻辑
	 */
	private PagerListener pagerListener;
	
	private PageInfo pageInfo;
	
	public HeroAreaMoreFormView(Context context)
	{
		super(context);
		pagerListener = new HeroPagerChangeListener(this);
	}

	public HeroAreaMoreFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		pagerListener = new HeroPagerChangeListener(this);
	}

	@Override
	public final Enum<?> getFormStyle()
	{
		return HeroAreaType.HERO_MORE;
	}
	
	@Override
	public final void reset() {
		super.reset();
		pageInfo = null;
	}
	
	@Override
	public final <E> void bindData(E data, Bundle savedInstance)
	{
		super.bindData(data, savedInstance);
		PagerLayout pagerLayout = null;
		
		if (data != null && data instanceof PortalForm)
		{
			PortalForm heroForm = (PortalForm) data;

			if (heroForm != null && heroForm.style == FormStyle.DETAIL_HERO.value
					&& heroForm.dataItemList != null && !heroForm.dataItemList.isEmpty())
			{
				// A fresh bind with updateMode NONE discards the previous pager, so the adapter is
				// rebuilt from the new items. Other modes reuse the existing pager.
				if(updateMode == UpdateMode.NONE) {
					pager = null;
				}
				
				ArrayList<PortalItem_BaseStyle> items = heroForm.dataItemList;
				int size = items.size();
				// Defaults to 2 columns unless the form supplies a positive rowCol.
				int columnCount = 2;
				
				if (heroForm.rowCol > 0)
				{
					columnCount = heroForm.rowCol;
				}
				
				// At most two rows are shown per page. For example, with 5 items and 2 columns,
				// showSize is 4 and pageRowCount is 2. With 3 items and 2 columns, showSize is 3
				// and pageRowCount rounds up to 2.
				int showSize = size > columnCount * 2 ? columnCount * 2 : size;
				pageRowCount = showSize % columnCount == 0 ? showSize / columnCount : showSize / columnCount + 1;
				
				// Only the first qualifying bind after construction or reset creates pageInfo;
				// later binds keep the existing instance.
				if (heroForm.recordCount > size && pageInfo == null) {
					pageInfo = new PageInfo();
					pageInfo.mode = 0;
					pageInfo.hasMore = true;
					pageInfo.ndAction = heroForm.listButtonAction;
				}
				
				if (pager == null)
				{
					pager = new PagerLayout(getContext());
					// savedInstance must be non-null here, because getBoolean is called on it
					// directly. Damping defaults to true when the key is absent.
					pager.setDampingSupport(savedInstance.getBoolean("view_page_support_damping", true));
					pager.setOnPagerChangedListener(pagerListener);
					HeroPagerAdapter adapter = new HeroPagerAdapter(this, size, columnCount, 2, items);
					pager.setAdapter(adapter);
				}
				
				StyleView divView = getStyleView();
				if (divView != null)
				{
					// A stored item_page value other than 0 restores the pager to that page.
					int defaultPage = divView.getIntData("item_page", 0);

					if (defaultPage != 0)
					{
						pager.setCurrentItem(defaultPage);
					}
				}
				
				registerDrawableView(pager, 128);
			}
			pagerLayout = pager;
		}
		if(updateMode == UpdateMode.NONE) {
			Resources resource = getResources();
			DisplayMetrics dm = resource.getDisplayMetrics();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
	        		ViewGroup.LayoutParams.MATCH_PARENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT);
			int rowHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85f, dm) + 0.5f);
			int lineMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm) + 0.5f);
			// Height is the total of the rows plus a 25dp gap between rows, with an extra 15dp for
			// a single row. At density 1.0, two rows give 85*2+25 = 195px and one row gives 85+15
			// = 100px.
			int height = rowHeight * pageRowCount + lineMargin * (pageRowCount - 1);
			// The extra 15dp is added only when pageRowCount is 1.
			int extraHeight = pageRowCount == 1 ? (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, dm) + 0.5f) : 0;
			lp.height = height + extraHeight;
			lp.gravity = Gravity.BOTTOM;
			lp.bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm) + 0.5f);
			// pagerLayout holds the pager even when the style check failed, as long as the data is
			// a PortalForm. It is null only when the data is not a PortalForm.
			setFormContent(pagerLayout, lp);
		}
	}

	@Override
	public final <E> void afterBind(E data, Bundle savedInstance)
	{
		super.afterBind(data, savedInstance);
		if (updateMode == UpdateMode.NONE) if (pagingView != null)
		{
			pagingView.setPageInfo(pageInfo);
			pagingView.setHasPage(true);
		}
	}
}
