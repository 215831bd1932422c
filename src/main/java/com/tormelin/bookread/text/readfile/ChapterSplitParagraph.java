/*
 * Shows the author's words after a chapter in an italic TextView sized to the typeset width. The
 * text comes from the split info when present, otherwise from the paragraph's buffer.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.changdulib.readfile.ParagraphInfo;

/** The author's words after a chapter, in their own block. */
public class ChapterSplitParagraph extends ViewBasedPage<TextView> {
    private final ParagraphInfo.ChapterSplitInfo info;

    public ChapterSplitParagraph(Context context, StringBuffer buffer, ParagraphInfo.ChapterSplitInfo info, TypesetBase typeset) {
        super(context, buffer, typeset.getWidth());
        this.info = info;
    }

    public ChapterSplitParagraph(ChapterSplitParagraph source) {
        super(source);
        this.info = source.info;
    }

    @Override
    TextView createView(Context context) {
        TextView view = new TextView(context);
        // Keeps the default family and only switches its style to italic.
        view.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        return view;
    }

    @Override
    void bindView(TextView v) {
        // A null info or null info text falls back to the paragraph buffer.
        v.setText(info != null && info.text != null ? info.text : getBuffer());
    }
}
