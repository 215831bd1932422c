package com.tormelin.zone.style.view.form;

import android.widget.TextView;

/**
 * Shows a book title followed by its title message with inline images.
 */
public class TitleLoadTask extends TextLoadTask {
    public TitleLoadTask(StyleDetailWebFormView formView, String titleMessage, String title, TextView titleView) {
        super(formView, titleMessage, title, titleView);
    }
}
