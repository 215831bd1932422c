package com.tormelin.zone.style.view.form;

/**
 * The centre button of a page turn form runs its action.
 */
public class CenterButtonClickListener extends HrefClickListener {
    public CenterButtonClickListener(StyleWidgetPageFormView formView, String action) {
        super(formView, action);
    }
}
