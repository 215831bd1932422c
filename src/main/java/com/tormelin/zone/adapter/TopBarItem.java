package com.tormelin.zone.adapter;

import com.tormelin.zone.style.StyleHelper;

/**
 * The caption bar above a form group.
 */
public class TopBarItem extends ItemData {
    public StyleHelper.FormGroup group;

    public TopBarItem(StyleHelper.FormGroup group) {
        super(StyleIds.TOP_BAR);
        this.group = group;
    }
}
