package com.tormelin.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.FormRequest;

/**
 * Callbacks of the style views.
 */
public interface SuperStyleView {

    /** A click on a style item with its action URL. */
    interface OnStyleClickListener {
        void onStyleClick(NdDataConst.FormStyle type, String url, View view, Bundle params);
    }

    /** An action started from a style item. */
    interface OnActionListener {
        void onAction(NdDataConst.FormStyle style, String actionUrl, View clickView, Bundle args);
    }

    /** Paging of a form changed. */
    interface OnFormPageListener {
        void onScrollEnable(boolean enable);

        void onPageInfoChanged(FormRequest info);
    }

    /** Load result of a style page. */
    interface StyleListener extends StyleLayout.StyleListener {
    }
}
