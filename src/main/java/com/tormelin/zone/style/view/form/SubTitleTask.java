package com.tormelin.zone.style.view.form;

import android.widget.TextView;

/**
 * Fills a row's subtitle with its inline images.
 */
public class SubTitleTask extends TextLoadTask {
    public SubTitleTask(StyleWinMixFormView formView, String subTitle, TextView textView) {
        super(formView, subTitle, textView, false);
    }
}
