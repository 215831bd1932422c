/*
 * Binds each foot link to a TextView row built in code, whose text is the link's linkUrl field.
 * The row is drawn underlined by adding the underline flag to its existing paint flags.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The links under the recharge panel, one underlined row each. */
public class FootLinkAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_20002_FootLink, FootLinkAdapter.LinkHolder> {

    /**
     * Static, so it holds no reference to the adapter; binding needs only the row's own view.
     */
    static class LinkHolder extends AbsRecycleViewHolder<ProtocolData.Response_20002_FootLink> {
        LinkHolder(TextView view) {
            super(view);
        }

        @Override
        public void bindData(ProtocolData.Response_20002_FootLink data, int position) {
            ((TextView) itemView).setText(data.linkUrl);
        }
    }

    public FootLinkAdapter(Context context) {
        super(context);
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built with the adapter's context rather than inflated into the parent, so the row's look
        // comes only from the settings here.
        TextView view = new TextView(context);
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return new LinkHolder(view);
    }
}
