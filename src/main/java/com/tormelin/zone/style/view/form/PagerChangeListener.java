package com.tormelin.zone.style.view.form;

/**
 * The banner's title follows its page, and the page is kept in the row's state.
 */
public class PagerChangeListener extends TopImgPagerListener {
    private final StyleWinAdFormView formView;

    public PagerChangeListener(StyleWinAdFormView formView) {
        super(formView);
        this.formView = formView;
    }

    @Override
    public void onPagerChanged(int index) {
        super.onPagerChanged(index);
        if (formView.pagerLayout != null && formView.titles != null && index >= 0 && index < formView.titles.length) {
            formView.pagerLayout.setTitle(formView.titles[index]);
        }
    }
}
