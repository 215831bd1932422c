/*
 * Shows a link recommended after the chapter in an underlined TextView sized to the typeset width.
 * The text comes from the ad info when it has some, otherwise from the paragraph's buffer.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.changdulib.readfile.ParagraphInfo;

/** A link the author recommends after the chapter, shown underlined. */
public class ChapterAdParagraph extends ViewBasedPage<TextView> {
    private final ParagraphInfo.ChapterAdInfo info;

    public ChapterAdParagraph(Context context, StringBuffer buffer, ParagraphInfo.ChapterAdInfo info, TypesetBase typeset) {
        super(context, buffer, typeset.getWidth());
        this.info = info;
    }

    public ChapterAdParagraph(ChapterAdParagraph source) {
        super(source);
        this.info = source.info;
    }

    @Override
    TextView createView(Context context) {
        TextView view = new TextView(context);
        // Adds the underline flag to the existing paint flags, so the flags already set are kept.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    @Override
    void bindView(TextView v) {
        // A null info or null info text falls back to the buffer, so the view never shows empty
        // just because the ad data lacks text.
        v.setText(info != null && info.text != null ? info.text : getBuffer());
    }
}
