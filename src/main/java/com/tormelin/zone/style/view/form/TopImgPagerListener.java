package com.tormelin.zone.style.view.form;

import com.tormelin.common.view.PagerListener;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

/**
 * Keeps the page shown in the row's state (item_page), so a rebound form opens on it.
 */
public class TopImgPagerListener implements PagerListener {
    private final FormView formView;

    public TopImgPagerListener(FormView formView) {
        this.formView = formView;
    }

    @Override
    public void onPagerChanged(int index) {
        StyleView row = formView.getStyleView();
        if (row != null) {
            row.putInt("item_page", index);
        }
    }
}
