/*
 * Lays out the pay panel of a locked chapter as a page from the pay info layout, with the page
 * itself as the view's pay listener; when a callback is set, its response fills the view.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TypesetBase;

/** The pay panel of a locked chapter, laid out on the page as a view. */
public class PayInfoPage extends ViewBasedPage<PayInfoView> {

    public PayInfoPage(Context context, StringBuffer buffer, TypesetBase typeset) {
        super(context, buffer, typeset.getWidth());
    }

    public PayInfoPage(PayInfoPage source) {
        super(source);
    }

    @Override
    PayInfoView createView(Context context) {
        return (PayInfoView) LayoutInflater.from(context).inflate(R.layout.layout_pay_info, null);
    }

    @Override
    void bindView(PayInfoView v) {
        v.setPayInfoListener(this);
        // Without a callback the view gets only its listener and no response data.
        if (callback != null) {
            v.bindData(callback.response, 0, callback);
        }
    }

    @Override
    protected boolean isVisible() {
        return true;
    }
}
