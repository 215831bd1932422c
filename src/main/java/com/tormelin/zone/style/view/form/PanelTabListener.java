/*
 * Records the chosen tab on the widget form and shows only that tab's page.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.common.view.AbstractTabGroup;
import com.tormelin.common.view.TabSwitchListener;

/**
 * Switching a tab of a widget form shows that tab's page and hides the others.
 */
public class PanelTabListener implements TabSwitchListener {
    final StyleWidgetMockFormView formView;

    public PanelTabListener(StyleWidgetMockFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onTabChanged(AbstractTabGroup group, int position) {
        // Set before the pages change, so the index is recorded even when tabViews is null.
        formView.curTabIndex = position;
        if (formView.tabViews != null) {
            for (int i = 0; i < formView.tabViews.size(); i++) {
                View page = formView.tabViews.get(i);
                if (page != null) {
                    // GONE rather than INVISIBLE, so hidden pages take no space; null entries are
                    // skipped.
                    page.setVisibility(i == position ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
