/*
 * After each change, cuts the text of an edit form down to the edit item's maximum length.
 */
package com.tormelin.zone.style.view.form;

import android.text.Editable;
import android.text.TextWatcher;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Keeps the text of an edit form within the item's maximum length.
 */
public class EditTextWatcher implements TextWatcher {
    private final WinEditFormView formView;

    public EditTextWatcher(WinEditFormView formView) {
        this.formView = formView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ProtocolData.PortalItem_Style14 item = formView.getEditItem();
        // A missing item or a maximum of zero or less means no cap. For example, with a maximum of
        // 10 and 13 characters, characters 10 to 12 are deleted.
        if (item != null && item.maxLength > 0 && s.length() > item.maxLength) {
            s.delete(item.maxLength, s.length());
        }
    }
}
