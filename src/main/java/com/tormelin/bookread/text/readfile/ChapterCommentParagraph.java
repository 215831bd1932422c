package com.tormelin.bookread.text.readfile;

import android.content.Context;

import com.tormelin.bookread.text.textpanel.TypesetBase;

/** The pay item added after a locked chapter's text (paragraph type 4): the pay panel. */
public class ChapterCommentParagraph extends PayInfoPage {

    public ChapterCommentParagraph(Context context, StringBuffer buffer, TypesetBase typeset) {
        super(context, buffer, typeset);
    }

    public ChapterCommentParagraph(ChapterCommentParagraph source) {
        super(source);
    }
}
