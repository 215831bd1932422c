/*
 * Turns a text with inline image codes into styled text on a background thread, using the form's
 * image loader and observer. It then sets the result on the TextView on the main thread, after the
 * prefix when one is given.
 */
package com.tormelin.zone.style.view.form;

import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.tormelin.common.view.ImageTextParser;
import com.tormelin.zone.style.view.FormView;

/**
 * Builds a text with its inline images off the main thread; the text goes after a plain prefix.
 */
public class TextLoadTask extends AsyncTask<Void, Void, CharSequence> {
    private final FormView formView;
    private final String text;
    private final String prefix;
    private final TextView textView;

    public TextLoadTask(FormView formView, String text, TextView textView, boolean isTitle) {
        this(formView, text, null, textView);
    }

    /**
     * Only code in this package can pass a prefix; the public constructor always passes null.
     */
    TextLoadTask(FormView formView, String text, String prefix, TextView textView) {
        this.formView = formView;
        this.text = text;
        this.prefix = prefix;
        this.textView = textView;
    }

    @Override
    protected CharSequence doInBackground(Void... params) {
        return ImageTextParser.parse(text, formView.getDrawablePullover(), formView.getStyleDrawableObserver());
    }

    @Override
    protected void onPostExecute(CharSequence result) {
        // With a prefix such as a title, the view shows the prefix and then the parsed text, with
        // its image spans kept.
        textView.setText(prefix == null ? result : new SpannableStringBuilder(prefix).append(result));
    }
}
