package com.tormelin.zone.style.view.form;

/**
 * Keeps the hero page shown in the row's state.
 */
public class HeroPagerChangeListener extends TopImgPagerListener {
    public HeroPagerChangeListener(HeroAreaMoreFormView formView) {
        super(formView);
    }
}
