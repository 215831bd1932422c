package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

/** A title text view that can end its title with an inline icon. */
public class TitleTextView extends SmartTextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A one-character text showing the drawable at the height of this view's text. */
    public CharSequence getImageSpan(int drawableId) {
        Drawable d = getResources().getDrawable(drawableId);
        int height = Math.round(getTextSize());
        int width = d.getIntrinsicHeight() > 0 ? d.getIntrinsicWidth() * height / d.getIntrinsicHeight() : height;
        d.setBounds(0, 0, width, height);
        SpannableString s = new SpannableString(" ");
        s.setSpan(new AlignedImageSpan(d, AlignedImageSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
