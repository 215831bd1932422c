package com.tormelin.zone.style.view.form;

/**
 * Web client of a message form.
 */
public class ContentWebViewClient extends ContentWebClient {
    public ContentWebViewClient(StyleWinMessageFormView formView) {
        super(formView);
    }
}
