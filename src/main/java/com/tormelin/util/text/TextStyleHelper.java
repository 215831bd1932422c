package com.tormelin.util.text;

import android.graphics.Typeface;
import android.widget.TextView;

/** Text styles of titles. */
public class TextStyleHelper {
    private static final TextStyleHelper instance = new TextStyleHelper();

    public static TextStyleHelper getInstance() {
        return instance;
    }

    /** Bold or regular weight for the text view. */
    public void apply(TextView view, boolean bold) {
        view.setTypeface(Typeface.create(view.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }
}
