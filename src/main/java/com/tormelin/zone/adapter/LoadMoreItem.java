package com.tormelin.zone.adapter;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.FormRequest;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * The footer row that loads the next page of a form.
 */
public class LoadMoreItem extends ItemData {
    public ProtocolData.PortalForm form;
    public StyleLayout host;
    /** True when the page is requested as soon as the footer is bound. */
    public boolean loading;
    public FormPageLoader pageLoader;
    public DataRequestManager requestManager;
    public FormRequest request;
    public StyleAdapter adapter;

    public LoadMoreItem(ProtocolData.PortalForm form) {
        super(StyleIds.LOAD_MORE);
        this.form = form;
    }
}
