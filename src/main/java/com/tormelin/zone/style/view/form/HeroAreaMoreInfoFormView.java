/*
 * Builds a vertical list of hero entries that can be extended in place for paging. With updateMode
 * NONE, bindData drops the old list and builds a new one, then sets it as the form content. With
 * any other mode except REMOVE, it reuses listLayout and appends rows starting from the position
 * given by countItems. Each appended row holds one StyleHeroView created by createHeroView,
 * separated from the next row by a 25dp spacer. pageInfo records the page size and the total count
 * the first time the server reports more records than were delivered. afterBind gives it to either
 * the inner or the page-level pager.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style10;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.view.StyleHeroView.HeroStyle;
import com.tormelin.zone.style.view.StyleHeroView;
import com.tormelin.zone.style.view.UpdateMode;

import java.util.ArrayList;

public class HeroAreaMoreInfoFormView extends HeroAreaBaseFormView
{
	/**
	 * 英雄榜模块
	 */
	private LinearLayout listLayout;
	
	private PageInfo pageInfo;
	
	public HeroAreaMoreInfoFormView(Context context)
	{
		super(context);
	}

	public HeroAreaMoreInfoFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public final Enum<?> getFormStyle()
	{
		return HeroAreaType.HERO_MORE_INFO;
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
		LinearLayout layout = null;
		
		if (data != null && data instanceof PortalForm)
		{
			PortalForm heroForm = (PortalForm) data;
			
			// With updateMode NONE, listLayout is cleared before the style check, so a
			// non-qualifying form binds with a null list.
			if(updateMode == UpdateMode.NONE) {
				listLayout = null;
			}
			
			if (heroForm != null && heroForm.style == FormStyle.DETAIL_HERO.value
					&& heroForm.dataItemList != null && !heroForm.dataItemList.isEmpty())
			{	
				ArrayList<PortalItem_BaseStyle> items = heroForm.dataItemList;
				int size = items.size();
				
				// The first page is sized to the number of delivered items; for example, 20
				// delivered out of 57 gives pageIndex 1, pageSize 20 and recordNum 57.
				if (heroForm.recordCount > size && pageInfo == null) {
					pageInfo = new PageInfo();
					pageInfo.mode = 0;
					pageInfo.pageIndex = 1;
					pageInfo.pageSize = size;
					pageInfo.recordNum = (int)heroForm.recordCount;
					pageInfo.ndAction = heroForm.listButtonAction;
					pageInfo.formView = this;
				}
				
				Resources resource = getResources();
				DisplayMetrics dm = resource.getDisplayMetrics();
				
				// listLayout is created only once per NONE bind. Append binds keep adding to the
				// same instance.
				if (listLayout == null)
				{
					listLayout = new LinearLayout(getContext());
					listLayout.setOrientation(LinearLayout.VERTICAL);
					listLayout.setGravity(Gravity.CENTER_VERTICAL);
					
					int hPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm) + 0.5f);
					int vPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, dm) + 0.5f);
					listLayout.setPadding(hPadding, vPadding, hPadding, vPadding);
				}
				
				LinearLayout.LayoutParams rowLap = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Spacer rows between entries are 25dp high.
				lineLp.height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm)  + 0.5f);
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Items share a row by weight, each expanding to fill the space left over.
				itemLp.weight = 1.0f;
				LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				spaceLp.width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm)  + 0.5f);
				
				// A REMOVE update adds no rows, and because updateMode is not NONE, the content is
				// not reset either.
				if(updateMode != UpdateMode.REMOVE) {
					int page = countItems(listLayout);
					// row is the index of the last child currently in listLayout, or -1 when
					// nothing has been counted.
					int row = page - 1;
					
					if(listLayout != null && row >= 0) {
						View rowChild = listLayout.getChildAt(row);
						
						if(rowChild != null && rowChild instanceof LinearLayout) {
							LinearLayout rowView = (LinearLayout) rowChild;
							// A row with exactly three children whose third child is not a
							// StyleHeroView is treated as a row still missing its second entry.
							// That child is replaced by the hero view for the item at index
							// row*2+1; for example, row 2 uses item 5.
							if(rowView.getChildCount() == 3) { // 没有填入第二项
								View lastChild = rowView.getChildAt(2); // 第二项
								if(lastChild != null && !(lastChild instanceof StyleHeroView)) {
									rowView.removeViewInLayout(lastChild);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.weight = 1f;
									PortalItem_BaseStyle item = items.get((row << 1) + 1);
									
									if (item != null && item instanceof PortalItem_Style10)
									{
										PortalItem_Style10 item10 = (PortalItem_Style10) item;
										if(createHeroView(item10) != null) {
											rowView.addView(createHeroView(item10), lp);
										}
									}
								}
							}
						}
					}
					
					// On APPEND, a blank child is added first, placing a separator between the
					// existing rows and the new ones.
					if(updateMode == UpdateMode.APPEND) {
						LinearLayout rowView = new LinearLayout(getContext());
						listLayout.addView(rowView, lineLp);
					}
					
					// The start index is (page+1)>>1, so a page of 0 starts at item 0 and a page
					// of 3 starts at item 2. Each iteration builds one row holding a single item,
					// because the inner loop runs only for j = 0.
					for (int i = (page + 1) >> 1; i < size; i++)
					{
						LinearLayout rowView = new LinearLayout(getContext());
						
						rowView.setOrientation(LinearLayout.HORIZONTAL);
						rowView.setGravity(Gravity.CENTER_VERTICAL);
						listLayout.addView(rowView, rowLap);
						
						for (int j = 0; j <= 0; j++)
						{
							int index = i * 1 + j;
							View stylView = null;
							if (index < size)
							{
								PortalItem_BaseStyle item = items.get(index);
								
								if (item != null && item instanceof PortalItem_Style10)
								{
									PortalItem_Style10 item10 = (PortalItem_Style10) item;
									stylView = createHeroView(item10);
								}
							}
							// An empty LinearLayout takes the slot of any item that is null, is
							// not Style10, or is not of the HERO_MORE_INFO type, so each row keeps
							// one weighted child.
							if (stylView == null)
							{
								stylView = new LinearLayout(getContext());
							}
							
							rowView.addView(stylView, itemLp);
							
							if (j != 0)
							{
								View space = new LinearLayout(getContext());
								
								rowView.addView(space, spaceLp);
							}
						}
						
						// No spacer follows the item at the last index, so the list does not end
						// with a gap.
						if (i != size - 1)
						{
							LinearLayout line = new LinearLayout(getContext());
							listLayout.addView(line, lineLp);
						}
					}
				}
			}
			layout = listLayout;
		}
		// Only a NONE bind sets the content. Other modes change the listLayout that is already
		// displayed in place.
		if(updateMode == UpdateMode.NONE) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
	        		ViewGroup.LayoutParams.MATCH_PARENT, 
	        		ViewGroup.LayoutParams.WRAP_CONTENT);
			setFormContent(layout, lp);
		}
	}

	@Override
	public final <E> void afterBind(E data, Bundle savedInstance)
	{
		super.afterBind(data, savedInstance);
		if (updateMode == UpdateMode.NONE) {
			// In a tab the tab's pager receives pageInfo; otherwise the page's pager does.
			if(innerPaging) {
				if (innerPagingView != null)
				{
					innerPagingView.setPageInfo(pageInfo);
					innerPagingView.setHasPage(true);
				}
			} else {
				if (pagingView != null)
				{
					pagingView.setPageInfo(pageInfo);
					pagingView.setHasPage(true);
				}
			}
		}
	}

	/**
	 * 将data放入到对应的view中
	 */
	private View createHeroView(PortalItem_Style10 data)
	{
		StyleHeroView view = null;
		
		// Returns null unless the item's type converts to HERO_MORE_INFO; callers then fall back
		// to an empty placeholder.
		if (data != null && HeroAreaType.toHeroAreaType(data.heroAreaType) == HeroAreaType.HERO_MORE_INFO)
		{
			view = new StyleHeroView(getContext(), true);
			view.setDrawableObserver(styleDrawableObserver);
			view.setDrawablePullover(drawablePullover);
			// heroStar selects both the visual style and the hint shown by the view.
			view.setStyle(HeroStyle.fromStar(data.heroStar));
			view.setHint(data.heroStar);
			
			view.setAvatarUrl(data.img);
			if (!TextUtils.isEmpty(data.userNameHref))
			{
				view.setOnAvatarClickListener(new HeroAvatarClickListener(this, data));
			}
			view.setUserAccount(data.userAccount);
			view.setStatInfo(data.statInfo);
			view.setLevel(data.heroLevelImg, 0);

			registerDrawableView(view, 128);
		}

		return view;
	}
	
}
