package com.tormelin.zone.style.view.form;

import android.widget.TextView;

/**
 * Fills a row's statistics with their inline images.
 */
public class StatInfoTask extends TextLoadTask {
    public StatInfoTask(StyleWinMixFormView formView, String statInfo, TextView textView) {
        super(formView, statInfo, textView, false);
    }
}
