/*
 * Image span marking a smiley tag; all arguments go unchanged to TextImageSpan.
 */
package com.tormelin.chat.smiley;

import android.graphics.drawable.Drawable;

import span.TextImageSpan;

public class SmileySpan extends TextImageSpan {

	public SmileySpan(Drawable d, String source, int type) {
		super(d, source, type);
	}
}
