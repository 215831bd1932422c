/*
 * Abstract FormView base that the hero-area forms extend; it adds nothing beyond the two standard
 * view constructors.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.zone.style.view.FormView;

/**
 * 英雄区抽象类
 */
public abstract class HeroAreaBaseFormView extends FormView
{
	public HeroAreaBaseFormView(Context context)
	{
		super(context);
	}

	public HeroAreaBaseFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
