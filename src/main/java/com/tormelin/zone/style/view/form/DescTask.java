/*
 * Loads a mixed-form row's introduction into its text view through the parent text task. When that
 * result is posted, it lays out the row's counts in the container.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Fills a row's introduction with its inline images, then shows the counts that fit beside it.
 */
public class DescTask extends TextLoadTask {
    private final StyleWinMixFormView formView;
    private final ProtocolData.PortalItem_Style4 item;
    private final View container;

    public DescTask(StyleWinMixFormView formView, ProtocolData.PortalItem_Style4 item, TextView textView, View container) {
        super(formView, item.introduce, textView, false);
        this.formView = formView;
        this.item = item;
        this.container = container;
    }

    @Override
    protected void onPostExecute(CharSequence result) {
        super.onPostExecute(result);
        // The counts are placed only after super has set the text, so they see the final
        // introduction.
        StyleWinMixFormView.showItemCounts(formView, container, 0, 0, item);
    }
}
