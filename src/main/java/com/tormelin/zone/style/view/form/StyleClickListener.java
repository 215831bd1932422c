/*
 * Listener for flower and egg rows that hands its arguments to ItemClickListener: the icon view
 * becomes the button view, flowerEgg becomes the combo-animation flag and the title becomes the
 * caption.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A click on a flower or egg row.
 */
public class StyleClickListener extends ItemClickListener {
    public StyleClickListener(MockTabFlowerEggFormView formView, View view, View iconView, boolean flowerEgg,
                              TextView titleView, ProtocolData.PortalItem_Style7 style) {
        super(formView, view, iconView, flowerEgg, titleView, style);
    }
}
