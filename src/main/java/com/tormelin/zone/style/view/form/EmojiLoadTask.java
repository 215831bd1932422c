/*
 * Builds a comment's display text from its score and content on a background thread through the
 * comment form. It then sets the result on the text view on the main thread.
 */
package com.tormelin.zone.style.view.form;

import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Builds a comment's star rating and text with its inline images off the main thread.
 */
public class EmojiLoadTask extends AsyncTask<Void, Void, SpannableStringBuilder> {
    private final StyleCommentFormView formView;
    private final TextView textView;
    private final int score;
    private final String content;

    public EmojiLoadTask(StyleCommentFormView formView, TextView textView, int score, String content) {
        this.formView = formView;
        this.textView = textView;
        this.score = score;
        this.content = content;
    }

    @Override
    protected SpannableStringBuilder doInBackground(Void... params) {
        // Only the build runs here, and the TextView is touched only in onPostExecute on the main
        // thread.
        return StyleCommentFormView.buildContentText(formView, score, content);
    }

    @Override
    protected void onPostExecute(SpannableStringBuilder text) {
        textView.setText(text);
    }
}
