/*
 * Shows one inner FormView for a hero-style form. The inner view's kind is chosen by the first
 * item's heroAreaType through styleViewBuilder. onBindData copies this view's flags, observers and
 * listeners onto the inner view, binds it with the same form and bundle, and sets it as the
 * content. Later listener changes and onUpdateData calls are passed on to that inner view.
 * styleViewBuilder must be set before binding, or no inner view is built.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style10;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.OnStyleViewMoreListener;

/**
 * <p>
 * 详情-英雄榜样式
 * </p>
 */
public class StyleDetailHeroFormView extends FormView {

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.DETAIL_HERO;
	}

	public StyleDetailHeroFormView(Context context) {
		super(context);
	}

	public StyleDetailHeroFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The inner view from the most recent bind, or null when that bind built none.
	 */
	private FormView heroView = null;
	/**
	 * Keeps the last PortalForm bound, even when no inner view could be built for it.
	 */
	private PortalForm portalForm;

	@Override
	public void setOnStyleViewMoreListener(OnStyleViewMoreListener styleViewMoreListener) {
		// Passes a listener set after binding on to the existing inner view; before the first
		// bind, onBindData copies it across instead.
		super.setOnStyleViewMoreListener(styleViewMoreListener);
		if (null != heroView) {
			heroView.setOnStyleViewMoreListener(styleViewMoreListener);
		}
	}

	/**
	 * Only the first data item is used, and it must be a PortalItem_Style10. Its heroAreaType
	 * picks the inner view that styleViewBuilder builds. In any other case the content view is set
	 * to null.
	 */
	@Override
	public final <E> void onBindData(E data, Bundle bundle) {
		FormView view = null;
		super.onBindData(data, bundle);
		if (data != null && data instanceof PortalForm) {
			portalForm = (PortalForm) data;
			{
				PortalForm form = portalForm;
				// Besides the checks in the method comment, the form's style must equal
				// DETAIL_HERO's value and styleViewBuilder must be non-null.
				if (null != form && form.style == NdDataConst.FormStyle.DETAIL_HERO.value && null != form.dataItemList
						&& !form.dataItemList.isEmpty() && null != styleViewBuilder) {
					PortalItem_BaseStyle style = form.dataItemList.get(0);
					if (null != style && style instanceof PortalItem_Style10) {
						PortalItem_Style10 style10 = (PortalItem_Style10) style;
						view = styleViewBuilder.createFormView(getContext(), form,
								NdDataConst.HeroAreaType.toHeroAreaType(style10.heroAreaType));
						if (null != view) {
							// 绑定形态
							view.setHasNext(hasNext);
							view.setModelCode(modelCode);
							view.setOnlyOne(onlyOne);
							view.setStyleDrawableObserver(styleDrawableObserver);
							view.setDrawablePullover(drawablePullover);
							view.setStyleView(getStyleView());
							view.setOnStyleLayoutMoreListener(styleLayoutMoreListener);
							view.setOnStyleViewMoreListener(styleViewMoreListener);
							view.setExtraParams(extraParams);
							view.setOnStyleClickListener(styleClickListener);
							view.bindData(form, bundle);
							// The inner view is registered with code 128.
							registerViewEvent(view, 128);
						}
					}
				}
			}
		}
		// This is assigned even when view is null, so a failed bind drops the old inner view and
		// stops later forwarding.
		heroView = view;
		setContentView(heroView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final <E> void onUpdateData(E newData, Bundle bundle) {
		// The base class handles the update first; the inner view then gets the same data and
		// bundle.
		super.onUpdateData(newData, bundle);
		if (null != heroView) {
			heroView.onUpdateData(newData, bundle);
		}
	}

	@Override
	public final void release() {
		super.release();
	}
}
