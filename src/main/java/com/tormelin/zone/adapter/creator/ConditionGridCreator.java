/*
 * Shows three rows of selectable options for one form entry and loads a sub-form that matches the
 * chosen combination. createHolder connects each grid to its own ConditionAdapter. bindHolder
 * fills the adapters from the first PortalItem_Style61 of the item, restores each column's stored
 * index and installs the click listeners. A click, or the first bind of an entry that has no
 * sub-form, goes through loadCondition, which builds a URL from the three chosen values and
 * requests it. Only a successful response writes the indices and the sub-form back onto the style
 * object and asks the item's adapter to regroup, so the stored selection and the loaded sub-form
 * change together.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.UrlUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style61;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style61_Child;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ConditionGridCreator extends
        BaseItemCreator<ConditionGridCreator.ConditionHolder, FormItem> {

    public ConditionGridCreator() {
        super(R.layout.item_form_style_61);
    }

    public static class ConditionHolder implements ItemHolder {
        public ExpandableHeightGridView condition1Grid;

        public ExpandableHeightGridView condition2Grid;

        public ExpandableHeightGridView condition3Grid;

        public ConditionAdapter adapter1;

        public ConditionAdapter adapter2;

        public ConditionAdapter adapter3;
    }

    /**
     * Adapter for one option column. It marks the row whose position equals selectedIndex as
     * selected, and an index past the end marks no row.
     */
    private class ConditionAdapter extends
            BaseAdapter2<PortalItem_Style61_Child> {

        private int selectedIndex = 0;

        /**
         * notifyDataSetChanged makes the visible rows run bind again, so the highlight follows the
         * new index.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        public ConditionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused. A recycled view carries its ConditionItemHolder in its tag, so only
            // a newly inflated row has to look up its TextView.
            ConditionItemHolder holder = null;
            if (convertView != null) {
                holder = (ConditionItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.uniform_form_head_gridview_item, null);

                holder = new ConditionItemHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bind(getItem(position), position,
                    selectedIndex);

            return convertView;
        }


        private class ConditionItemHolder implements ItemHolder {
            TextView label;

            public ConditionItemHolder(View convertView) {
                this.label = (TextView) convertView.findViewById(R.id.text);
            }


            /**
             * The selected state is set on every bind, so a reused row that was highlighted before
             * loses the highlight unless its position matches. A null Name is shown as empty text.
             */
            public void bind(PortalItem_Style61_Child data, int position, int selectedIndex) {
                this.label.setSelected(selectedIndex== position);
                this.label.setText(data.Name == null ? "" : data.Name);
            }
        }

    }

    /**
     * Last entry bound by this creator. bindHolder skips all work when asked to bind the same
     * entry again, and loadCondition and its response listener read the host and the request
     * manager from it.
     */
    private FormItem currentItem;

    @Override
    protected ConditionHolder createHolder(Context context,
                                               View layout) {
        ConditionHolder holder = new ConditionHolder();

        holder.adapter1 = new ConditionAdapter(context);

        holder.condition1Grid = (ExpandableHeightGridView) layout
                .findViewById(R.id.condition1);
        holder.condition1Grid.setExpanded(true);
        holder.condition1Grid.setTouchable(true);
        holder.condition1Grid.setAdapter(holder.adapter1);

        holder.adapter2 = new ConditionAdapter(context);

        holder.condition2Grid = (ExpandableHeightGridView) layout
                .findViewById(R.id.condition2);
        holder.condition2Grid.setExpanded(true);
        holder.condition2Grid.setTouchable(true);
        holder.condition2Grid.setAdapter(holder.adapter2);

        holder.adapter3 = new ConditionAdapter(context);

        holder.condition3Grid = (ExpandableHeightGridView) layout
                .findViewById(R.id.condition3);
        holder.condition3Grid.setExpanded(true);
        holder.condition3Grid.setTouchable(true);
        holder.condition3Grid.setAdapter(holder.adapter3);
        // Cleared so that the first bindHolder after a new holder is made always runs in full,
        // even for the entry bound before.
        currentItem = null;

        return holder;
    }

    @Override
    protected void bindHolder(ConditionHolder holder, FormItem item,
                                IDrawablePullover downloader, Context context) {

        // Binding the entry that is already shown is skipped, so showing the same entry again does
        // not reset the data or fire another request.
        if (this.currentItem != item) {
            this.currentItem = item;
            // Only the first element of items is used. It carries all three columns, their stored
            // indices and any loaded sub-form.
            PortalItem_Style61 style = (PortalItem_Style61) item.items.get(0);

            holder.adapter1.setDataArray(style.SelectCol1);
            holder.adapter1.setSelectedIndex(style.col1Index);

            holder.adapter2.setDataArray(style.SelectCol2);
            holder.adapter2.setSelectedIndex(style.col2Index);

            holder.adapter3.setDataArray(style.SelectCol3);
            holder.adapter3.setSelectedIndex(style.col3Index);

            // Each listener puts the clicked position in place of its own column's index and keeps
            // the other two from the style, so one click changes one column. Example: with stored
            // indices 1, 0, 2, a tap on position 3 of the second grid requests 1, 3, 2.
            holder.condition1Grid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            loadCondition(position, style.col2Index,
                                    style.col3Index, style);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
            holder.condition2Grid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            loadCondition(style.col1Index, position,
                                    style.col3Index, style);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
            holder.condition3Grid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            loadCondition(style.col1Index, style.col2Index,
                                    position, style);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });

            // 已有子表单时不再请求
            if (style.subForm != null) {
                return;
            }

            // The first load for an entry that has no sub-form yet uses the stored indices, which
            // loadCondition then clamps.
            loadCondition(style.col1Index, style.col2Index,
                    style.col3Index, style);
        }

    }

    /**
     * Requests the sub-form for one index per column. The style is only updated if the server
     * reports success.
     */
    private void loadCondition(final int index1, final int index2,
                               final int index3, final PortalItem_Style61 style) {
        final NdActionBase.NdActionUrl actionTarget = NdActionBase.NdActionUrl.parse(style.Action);

        // An Action that does not parse to a URL leaves the screen as it is and shows no loading
        // indicator.
        if (actionTarget == null)
            return;

        int col1 = index1;
        int col2 = index2;
        int col3 = index3;

        // An index past the end of its column falls back to 0, and a null column is left alone.
        // Example: SelectCol1 has 3 entries and index1 is 5, so col1 becomes 0.
        if (style.SelectCol1 != null && col1 >= style.SelectCol1.size())
            col1 = 0;

        if (style.SelectCol2 != null && col2 >= style.SelectCol2.size())
            col2 = 0;

        if (style.SelectCol3 != null && col3 >= style.SelectCol3.size())
            col3 = 0;


        // Loading is shown before the request, and onError and onPulled both call finishLoading.
        currentItem.host.showLoading(false);

        // A null or empty column gives an empty value, because size() <= col also covers a size of
        // 0 with a col of 0.
        String col1Value = style.SelectCol1 == null || style.SelectCol1.size() <= col1 ? "" : style.SelectCol1
                .get(col1).Value;

        PortalItem_Style61_Child col2Obj = style.SelectCol2 == null || style.SelectCol2.size() <= col2 ? null : style.SelectCol2
                .get(col2);

        PortalItem_Style61_Child col3Obj = style.SelectCol3 == null || style.SelectCol3.size() <= col3 ? null : style.SelectCol3
                .get(col3);
        String col2Value = col2Obj != null ? col2Obj.Value : "";
        String col3Value = col3Obj != null ? col3Obj.Value : "";

        // Each placeholder is replaced wherever it occurs in the URL: ":rank" by the first
        // column's value, ":full" by the second column's value and ":tid" by the third column's
        // value.
        String actionUrl = actionTarget.getUrl().replace(":rank", col1Value).replace(":full", col2Value).replace(":tid", String.valueOf(col3Value));

        // These are final copies of the clamped indices for the anonymous listener, because col1
        // to col3 are reassigned and so cannot be captured.
        final int selectedCol1 = col1;
        final int selectedCol2 = col2;
        final int selectedCol3 = col3;

        currentItem.requestManager.loadAsyncWithCache(RefreshType.ACT, 0, UrlUtil.buildUrl(actionUrl),
                ProtocolData.Response_8001.class, null, null,
                new DataListener<ProtocolData.Response_8001>() {

                    @Override
                    public void onError(int type, int errorType, LoadOptions options) {
                        // The error toast adds the numeric error type after the service error
                        // text.
                        currentItem.host.finishLoading();
                        ToastUtil.showToast(ResourceUtil.getString(R.string.service_err)
                                + errorType);
                    }

                    @Override
                    public void onException(int type, int errorStateCode, LoadOptions options, Throwable throwable) {
                        DataListenerHelper.dispatchException(this, type, errorStateCode, options, throwable);
                    }

                    @Override
                    public void onPulled(int type, ProtocolData.Response_8001 response, LoadOptions options) {
                        currentItem.host.finishLoading();
                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {

                            // The clamped indices are stored, not the raw ones, so a later bind
                            // highlights the positions that were actually requested.
                            style.col1Index = selectedCol1;
                            style.col2Index = selectedCol2;
                            style.col3Index = selectedCol3;
                            // Only the first form of the response becomes the sub-form. Once it is
                            // set, bindHolder no longer sends the first request for this entry,
                            // and group() then asks the item's adapter to regroup.
                            style.subForm = response.formList.get(0);

                            currentItem.adapter.group();
                        } else {
                            // On a result other than success, the stored indices and the sub-form
                            // stay as they were and the server's message is shown.
                            ToastUtil.showToast(response.errMsg);
                        }
                    }

                }, false);
    }
}
