/*
 * Routes a tab tap through its own PanelTabListener, so a tap shows and hides pages exactly as a
 * tab switch does.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.common.view.TabClickListener;
import com.tormelin.common.view.TabGroup;

/**
 * A tap on a tab selects it.
 */
public class PanelClickListener implements TabClickListener {
    private final PanelTabListener tabListener;

    public PanelClickListener(StyleWidgetMockFormView formView) {
        tabListener = new PanelTabListener(formView);
    }

    @Override
    public void onTabClick(TabGroup group, int position) {
        tabListener.onTabChanged(group, position);
    }
}
