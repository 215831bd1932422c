package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view whose text is struck through, as for an old price. */
public class StriketTextView extends TextView {

    public StriketTextView(Context context) {
        this(context, null);
    }

    public StriketTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
