package com.tormelin.zone.adapter;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

import java.util.ArrayList;

/**
 * A row made of one form's items (or a slice of them, one row of a grid).
 */
public class FormItem extends ItemData {
    public ProtocolData.PortalForm form;
    /** PortalItem_BaseStyle subclasses of the form, as many as the row shows. */
    public ArrayList items = new ArrayList();
    /** Index of this row in its form, and the form's row count. */
    public int index, count;
    public int rowIndex, rowCount;
    /** Position of the group in the page; Integer.MAX_VALUE for the first group. */
    public int level;
    public StyleLayout host;
    public DataRequestManager requestManager;
    public StyleAdapter adapter;

    public FormItem(ProtocolData.PortalForm form) {
        super(FormStyleUtil.getStyle(form));
        this.form = form;
    }
}
