package com.tormelin.zone.style.view.form;

/**
 * A link in the hero area's text (e.g. "log in to take part") runs through the form.
 */
public class HeroLoginClickListener extends BookOtherInfoCallback {
    public HeroLoginClickListener(HeroAreaFormView formView) {
        super(formView);
    }
}
