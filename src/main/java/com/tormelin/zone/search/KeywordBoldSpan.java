package com.tormelin.zone.search;

import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

/**
 * Span that draws its text range in synthetic bold at unchanged size.
 */
class KeywordBoldSpan extends RelativeSizeSpan
{
	final SearchAdapter adapter;

	@Override
    public void updateDrawState(TextPaint ds)
    {
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Bold is applied when measuring as well as drawing, so the measured width matches the
        // drawn text.
        super.updateMeasureState(paint);
        paint.setFakeBoldText(true);
    }

    // the size argument is not used, the span always keeps the original size
    KeywordBoldSpan(SearchAdapter searchAdapter, float proportion)
    {
        super(1F);
        adapter = searchAdapter;
    }
}
