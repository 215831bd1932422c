/*
 * Renders a single hero card. bindData accepts only a PortalForm with the DETAIL_HERO style and a
 * non-empty item list. It hands the first PortalItem_Style10 to createHeroLayout and places the
 * result in a padded vertical LinearLayout. createHeroLayout builds a card only when the item's
 * hero area type converts to HERO. The card shows a login link when the item has neither an
 * account nor stat info, and an avatar view otherwise. In both cases a small HTML text is pinned
 * to the bottom-right corner, and the result is passed to setFormContent.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.view.HtmlTextHelper;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style10;
import com.tormelin.zone.style.view.StyleHeroView.HeroStyle;
import com.tormelin.zone.style.view.StyleHeroView;

import java.util.ArrayList;

public class HeroAreaFormView extends HeroAreaBaseFormView
{
	public HeroAreaFormView(Context context)
	{
		super(context);
	}

	public HeroAreaFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle()
	{
		return HeroAreaType.HERO;
	}

	@Override
	public final <E> void bindData(E data, Bundle savedInstance)
	{
		super.bindData(data, savedInstance);
		LinearLayout topLayout = null;
		
		if (data != null && data instanceof PortalForm)
		{
			PortalForm heroForm = (PortalForm) data;

			// The form style must be DETAIL_HERO, while each item must report the HERO area type;
			// these two checks are separate.
			if (heroForm != null && heroForm.style == FormStyle.DETAIL_HERO.value
					&& heroForm.dataItemList != null && !heroForm.dataItemList.isEmpty())
			{
				Resources resource = getResources();
				DisplayMetrics dm = resource.getDisplayMetrics();
				
				topLayout = new LinearLayout(getContext());
				topLayout.setOrientation(LinearLayout.VERTICAL);
				topLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				// Padding is 13dp horizontally and 15dp vertically, rounded to px; for example, at
				// density 1.5 they become 20 and 23.
				int hPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm) + 0.5f);
				int vPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, dm) + 0.5f);
				topLayout.setPadding(hPadding, vPadding, hPadding, vPadding);
				
				ArrayList<PortalItem_BaseStyle> items = heroForm.dataItemList;
				int size = items.size();
				PortalItem_BaseStyle item = null;
				PortalItem_Style10 item_Style10 = null;
				FrameLayout heroLayout = null;
				
				// style 10的只有一个
				for (int i = 0; i < size; i++)
				{
					if (i >= size)
					{
						break;
					}
					
					item = items.get(i);
					if (item == null || !(item instanceof PortalItem_Style10))
					{
						continue;
					}
					
					item_Style10 = (PortalItem_Style10) item;
					heroLayout = createHeroLayout(item_Style10);
					
					if (heroLayout != null)
					{
						topLayout.addView(heroLayout);
						break;
					}
				}
				
			}
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Content is wrap-height. topLayout stays null when the form does not qualify.
		setFormContent(topLayout, lp);
	}

	@Override
	public final <E> void afterBind(E data, Bundle savedInstance)
	{
		super.afterBind(data, savedInstance);
	}

	/**
	 * 将data放入到对应的view中
	 */
	private FrameLayout createHeroLayout(PortalItem_Style10 data)
	{
		FrameLayout heroLayout = null;
		
		if (data != null && HeroAreaType.toHeroAreaType(data.heroAreaType) == HeroAreaType.HERO)
		{
			heroLayout = new FrameLayout(getContext());
			Resources resource = getResources();
			DisplayMetrics dm = resource.getDisplayMetrics();
			FrameLayout.LayoutParams lp = null;
			
			// 如果没有用户名和简介，显示登录链接
			if (TextUtils.isEmpty(data.userAccount) && TextUtils.isEmpty(data.statInfo))
			{
				String link = "<a href='ndaction:login'>", linkEnd = "</a>";
				// The opening and closing anchor tags are passed as format arguments to the string
				// resource, so part of the localized text becomes a link with the ndaction:login
				// href. HeroLoginClickListener receives the clicks on that link.
				String info = resource.getString(2131363557, link, linkEnd);
				TextView infoTxt = new TextView(getContext());
				infoTxt.setTextSize(16f);
				infoTxt.setTextColor(getResources().getColor(2131230901));
				HtmlTextHelper.setLinkedHtml(getContext(), infoTxt, info, new HeroLoginClickListener(this));

				lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				heroLayout.addView(infoTxt, lp);
			}
			else
			{
				StyleHeroView avatar = new StyleHeroView(getContext());
				avatar.setDrawablePullover(drawablePullover);
				avatar.setStyle(HeroStyle.NONE);
				avatar.setHint(0);
				avatar.setAvatarUrl(data.img);
				// The avatar becomes clickable only when the item carries a userNameHref.
				if (!TextUtils.isEmpty(data.userNameHref))
				{
					avatar.setOnAvatarClickListener(new HeroAvatarClickListener(this, data));
				}
				avatar.setUserAccount(data.userAccount);
				avatar.setFormatHello(0);
				avatar.setStatInfo(data.statInfo);
				avatar.setLevel(data.heroLevelImg, 0);
				// The avatar is registered with the form so that its drawables are handled along
				// with the form's other drawable views.
				registerDrawableView(avatar, 128);

				lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				heroLayout.addView(avatar, lp);
			}

			// 右下角信息
			TextView line = new TextView(getContext());
			line.setTextSize(12f);
			line.setTextColor(getResources().getColor(2131230901));
			HtmlTextHelper.setHtmlText(getContext(), line, data.rightInfo);

			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			heroLayout.addView(line, lp);
		}

		return heroLayout;
	}
}
