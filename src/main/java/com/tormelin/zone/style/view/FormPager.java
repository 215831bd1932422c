package com.tormelin.zone.style.view;

import com.tormelin.zone.style.PageInfo;

/**
 * Paging of a form through the footer of the page it is in: while the form has more pages the
 * page shows its footer and loads the next page when scrolled to its end. A tab's pager speaks only
 * while the form's tab is the one shown.
 */
public class FormPager {
    private final FormView formView;
    private final boolean inTab;
    private PageInfo pageInfo;
    private boolean hasPage;

    public FormPager(FormView formView, boolean inTab) {
        this.formView = formView;
        this.inTab = inTab;
    }

    public void setPageInfo(PageInfo info) {
        pageInfo = info;
    }

    /**
     * Hands the page info to the page, or none when the form has no more pages.
     */
    public void setHasPage(boolean hasPage) {
        this.hasPage = hasPage;
        publish();
    }

    void publish() {
        if (inTab && formView.tabIndex != formView.curTabIndex) {
            return;
        }
        SuperStyleView.OnFormPageListener listener = formView.getFormPageListener();
        if (listener != null) {
            listener.onPageInfoChanged(hasPage ? pageInfo : null);
        }
    }
}
