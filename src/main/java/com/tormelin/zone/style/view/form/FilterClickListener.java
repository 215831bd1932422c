package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.NdSearchFilterData;

/**
 * A tap on a chosen search filter drops it and loads the results again.
 */
public class FilterClickListener implements View.OnClickListener {
    private final StyleWinMixFormView formView;

    public FilterClickListener(StyleWinMixFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof NdSearchFilterData.SearchFilterInfo) {
            ((NdSearchFilterData.SearchFilterInfo) v.getTag()).isSelected = false;
            StyleWinMixFormView.refreshStyleLayout(formView);
        }
    }
}
