package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.common.view.SmartTextView;

/**
 * The expand button shows while the explanation is cut short (and may be expanded).
 */
public class EllipsizeListener implements SmartTextView.OnEllipseListener {
    private final View expandView;
    private final boolean showExtend;

    public EllipsizeListener(StyleWinMessageFormView formView, View expandView, boolean showExtend) {
        this.expandView = expandView;
        this.showExtend = showExtend;
    }

    @Override
    public void onEllipse(boolean ellipsized) {
        expandView.setVisibility(ellipsized && showExtend ? View.VISIBLE : View.GONE);
    }
}
