/*
 * Renders a three-level filter row: the first two grids choose first- and second-column entries,
 * and the third lists the chosen second entry's conditions, collapsing behind an expand toggle
 * when there are more than columnCount. A click on a real cell calls loadSubForm, which builds a
 * URL from the chosen values, requests it through the item's request manager and, on success,
 * stores the indices and sub-form on the portal and asks the item's adapter to regroup. lastItem
 * is shared state: bindHolder skips the same item, createHolder clears it, and loadSubForm takes
 * its host, request manager and adapter from it.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class FormStyle57Creator extends BaseItemCreator<FormStyle57Creator.FormHolder, FormItem> {

    /**
     * Column count of the condition grid, also the size above which the condition list collapses
     * and the divisor that decides each cell's text alignment.
     */
    private int columnCount = 4;
    /**
     * Read by loadSubForm at call time, so a request uses whichever item was bound most recently.
     */
    private FormItem lastItem;
    /**
     * Filler cell used to pad the condition grid so the toggle lands in the last column; clicks on
     * it are ignored, matched by identity.
     */
    ProtocolData.PortalItem_Style50_Child placeholder = ProtocolData.getInstance().new PortalItem_Style50_Child();
    /**
     * Cell that flips the portal's expand flag; bindConditionGrid rewrites its name and stores the
     * current expand state in value as a string.
     */
    ProtocolData.PortalItem_Style50_Child expandToggle = ProtocolData.getInstance().new PortalItem_Style50_Child();
    /**
     * Padded condition list reused across binds and cleared before each refill; only used when the
     * conditions exceed columnCount.
     */
    List<ProtocolData.PortalItem_Style50_Child> visibleChildren = new ArrayList<>();

    public FormStyle57Creator() {
        super(R.layout.item_form_style_57);
    }

    /**
     * Adapter for the second grid; selectedIndex marks the position drawn as selected.
     */
    private class ChildGridAdapter extends BaseAdapter2<ProtocolData.PortalItem_Style57_Child> {

        private int selectedIndex = 0;

        public ChildGridAdapter(Context context) {
            super(context);
        }

        /**
         * Redraws all cells so the highlight moves to the new position; the other two adapters do
         * the same.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildGridHolder holder = null;
            // Reuses the holder kept in a recycled view's tag, otherwise inflates a new view and
            // tags it with a new holder.
            if (convertView != null) {
                holder = (ChildGridHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.uniform_form_head_gridview_item, null);
                holder = new ChildGridHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind(getItem(position),position,selectedIndex);
            return convertView;
        }

        private class ChildGridHolder implements ItemHolder {
            TextView label;

            public ChildGridHolder(View view) {
                label = (TextView) view.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style57_Child entity, int position, int selected) {
                label.setSelected(selected == position);
                label.setText(entity.name == null ? "" : entity.name);
            }
        }
    }

    /**
     * Same behaviour as ChildGridAdapter, over the first-column entries.
     */
    private class HeadGridAdapter extends BaseAdapter2<ProtocolData.PortalItem_Style50_Child> {

        private int selectedIndex = 0;

        public HeadGridAdapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeadGridHolder holder = null;
            if (convertView != null) {
                holder = (HeadGridHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.uniform_form_head_gridview_item, null);
                holder = new HeadGridHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind(getItem(position),position,selectedIndex);
            return convertView;
        }

        private class HeadGridHolder implements ItemHolder {
            TextView label;

            public HeadGridHolder(View view) {
                label = (TextView) view.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style50_Child entity, int position, int selected) {
                label.setSelected(selected == position);
                label.setText(entity.name == null ? "" : entity.name);
            }
        }
    }

    /**
     * Unlike the other two adapters, it treats expandToggle specially and aligns text by column.
     */
    private class ConditionAdapter extends BaseAdapter2<ProtocolData.PortalItem_Style50_Child> {

        private int selectedIndex = 0;

        public ConditionAdapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConditionHolder holder = null;
            if (convertView != null) {
                holder = (ConditionHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_form_style_57_condition_item, null);
                holder = new ConditionHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind(getItem(position),position,selectedIndex);
            return convertView;
        }

        private class ConditionHolder implements ItemHolder {
            TextView label;

            public ConditionHolder(View view) {
                label = (TextView) view.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style50_Child entity, int position, int selected) {
                // The toggle is never highlighted, even when its position matches the selected
                // index.
                label.setSelected(entity!=expandToggle&&selected == position);
                label.setText(entity.name == null ? "" : entity.name);
                // With columnCount 4, position 5 gives 1 and centres, position 7 gives 3 and
                // aligns right, position 8 gives 0 and aligns left.
                int pos = position % columnCount;
                label.setGravity(pos == 0 ? Gravity.LEFT : (pos == columnCount - 1 ? Gravity.RIGHT : Gravity.CENTER));
                // Resource 0 clears the end drawable, so a recycled view that showed the toggle
                // loses its icon.
                int resid = 0;
                if (entity == expandToggle) {
                    boolean expand = false;
                    try {
                        // value holds the expand state written by bindConditionGrid and picks the
                        // expand or collapse icon.
                        expand = Boolean.valueOf(entity.value);
                    } catch (Throwable th) {
                        // ignore
                    }
                    resid = expand?R.drawable.style57_condition_expand:R.drawable.style57_condition_collapse;
                }
                label.setCompoundDrawablesWithIntrinsicBounds(0,0,resid,0);
            }
        }
    }

    /**
     * Fetches the sub-form for a selection of first, second and third column indices, doing
     * nothing if the action does not parse. Out-of-range indices fall back to 0: picking a
     * second-column entry with two conditions while col3Index is 3 loads condition 0. The chosen
     * values replace the :rank, :cid and :channel tokens in the action URL.
     */
    private void loadSubForm(int col1Index, int col2Index, int col3Index, ProtocolData.PortalItem_Style57 current) {
        NdActionBase.NdActionUrl url = NdActionBase.NdActionUrl.parse(current.action);
        if (url != null) {
            col1Index = current.selectCol1.size() > col1Index ? col1Index : 0;
            col2Index = current.selectCol2.size() > col2Index ? col2Index : 0;
            col3Index = current.selectCol2.get(col2Index).child.size() > col3Index ? col3Index : 0;
            // Both callbacks call finishLoading to close this indicator.
            lastItem.host.showLoading(false);
            String col1 = current.selectCol1 == null || current.selectCol1.size()<=col1Index ? "" : current.selectCol1.get(col1Index).value;
            ProtocolData.PortalItem_Style57_Child child2 = current.selectCol2 ==null || current.selectCol2.size()<=col2Index?null:current.selectCol2.get(col2Index);
            String col2 = "";
            int channel = 0;
            if (child2 != null) {
                channel = child2.channel;
                col2 = child2.child.get(col3Index).value;
            }

            String fin = url.getUrl().replace(":rank",col1).replace(":cid",col2).replace(":channel",String.valueOf(channel));
            // Copies of the clamped indices: the parameters are reassigned above, so they are not
            // effectively final and the anonymous listener cannot capture them.
            int col1Index2 = col1Index;
            int col2Index2 = col2Index;
            int col3Index2 = col3Index;
            lastItem.requestManager.loadAsyncWithCache(
                    RefreshType.ACT,
                    0,
                    UrlUtil.buildUrl(fin),
                    ProtocolData.Response_8001.class,
                    null,
                    null,
                    new DataListener<ProtocolData.Response_8001>() {
                        @Override
                        public void onPulled(int requestCode,
                                             ProtocolData.Response_8001 response,
                                             LoadOptions options) {
                            lastItem.host.finishLoading();
                            // 10000 marks a successful response
                            if (response.resultState==BaseNdData.RESULT_SUCCSSED) {
                                // Indices are committed only on success, so a failed request keeps
                                // the previous selection on the portal.
                                current.col1Index = col1Index2;
                                current.col2Index = col2Index2;
                                current.col3Index = col3Index2;
                                // Only the first form in the response is stored before the item's
                                // adapter regroups.
                                current.subForm = response.formList.get(0);
                                lastItem.adapter.group();
                            } else {
                                ToastUtil.showToast(response.errMsg);
                            }
                        }

                        @Override
                        public void onError(int errorCode,
                                            int subCode,
                                            LoadOptions options) {
                            lastItem.host.finishLoading();
                            int msgResId = R.string.service_err;
                            // Shows the service error text with the sub code appended.
                            ToastUtil.showToast(ResourceUtil.getString(msgResId) + subCode);
                        }
                    }, false);
        }
    }

    /**
     * Fills the condition grid with the children of the selected second-column entry. Up to
     * columnCount entries are shown as they are; beyond that, the collapsed list keeps
     * columnCount-1, then placeholder cells and expandToggle close it so the toggle always sits in
     * the last column.
     */
    private void bindConditionGrid(FormHolder holder, ProtocolData.PortalItem_Style57 current) {
        ArrayList<ProtocolData.PortalItem_Style50_Child> child = current.selectCol2.get(current.col2Index).child;
        List<ProtocolData.PortalItem_Style50_Child> conditions = child;
        if (conditions.size() > columnCount) {
            visibleChildren.clear();
            visibleChildren.addAll(current.expand?child:child.subList(0,columnCount-1));
            expandToggle.name = ResourceUtil.getString(current.expand?R.string.unexpand:R.string.sign_expand);
            expandToggle.value = String.valueOf(current.expand);
            // With columnCount 4 and 10 conditions, collapsed keeps 3, pads 3-3=0 and adds the
            // toggle for 4 cells; expanded keeps 10, pads 3-2=1 and adds the toggle for 12 cells,
            // toggle at index 11. With 8 conditions it pads 3.
            int count = columnCount - 1 - visibleChildren.size() % columnCount;
            for (int i = 0; i < count; ++i) {
                visibleChildren.add(placeholder);
            }
            visibleChildren.add(expandToggle);
            conditions = visibleChildren;
        }
        // Real conditions keep their child-list index as grid position because truncation keeps
        // the leading entries, so col3Index selects directly.
        holder.adapter3.setDataArray(conditions);
        holder.adapter3.setSelectedIndex(current.col3Index);
    }

    @Override
    protected FormHolder createHolder(Context context, View view) {
        FormHolder holder = new FormHolder();
        holder.adapter1 = new HeadGridAdapter(context);
        holder.grid1 = (ExpandableHeightGridView) view.findViewById(R.id.condition1);
        holder.grid1.setExpanded(true);
        holder.grid1.setTouchable(true);
        holder.grid1.setAdapter(holder.adapter1);
        holder.adapter2 = new ChildGridAdapter(context);
        holder.grid2 = (ExpandableHeightGridView) view.findViewById(R.id.condition2);
        holder.grid2.setExpanded(true);
        holder.grid2.setTouchable(true);
        holder.grid2.setAdapter(holder.adapter2);
        holder.adapter3 = new ConditionAdapter(context);
        holder.grid3 = (ExpandableHeightGridView) view.findViewById(R.id.condition3);
        // Only the condition grid gets columnCount here, matching the modulo used for padding and
        // alignment.
        holder.grid3.setNumColumns(columnCount);
        holder.grid3.setExpanded(true);
        holder.grid3.setTouchable(true);
        holder.grid3.setAdapter(holder.adapter3);
        // Cleared so the next bindHolder call always binds this new holder, even for the item
        // bound last.
        lastItem = null;
        return holder;
    }

    @Override
    protected void bindHolder(FormHolder holder, FormItem info, IDrawablePullover d, Context context) {
        // The portal is the first entry of the item's list; everything below runs only for a new
        // item object.
        if (lastItem != info) {
            lastItem = info;
            final ProtocolData.PortalItem_Style57 portal = (ProtocolData.PortalItem_Style57) info.items.get(0);
            holder.adapter1.setDataArray(portal.selectCol1);
            holder.adapter1.setSelectedIndex(portal.col1Index);
            holder.adapter2.setDataArray(portal.selectCol2);
            holder.adapter2.setSelectedIndex(portal.col2Index);
            bindConditionGrid(holder,portal);
            holder.grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the current second and third indices; loadSubForm clamps them if
                    // needed.
                    loadSubForm(position,portal.col2Index,portal.col3Index,portal);
                    SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                }
            });
            holder.grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new second-column entry can have fewer conditions; an out-of-range
                    // col3Index becomes 0 inside loadSubForm.
                    loadSubForm(portal.col1Index, position, portal.col3Index,portal);
                    SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                }
            });
            holder.grid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sentinels are checked by identity before the position is treated as a
                    // condition index.
                    Object obj = parent.getItemAtPosition(position);
                    if(placeholder==obj) {
                        SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                        return;
                    }
                    if(expandToggle==obj) {
                        // Toggling only rebuilds the grid locally; no request is made.
                        portal.expand=!portal.expand;
                        bindConditionGrid(holder,portal);
                        SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                        return;
                    }
                    // position equals the condition's index in the child list, since real
                    // conditions always come first.
                    loadSubForm(portal.col1Index, portal.col2Index, position,portal);
                    SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                }
            });
            // A sub-form already stored on the portal is reused, so only a portal without one
            // triggers the initial load.
            if (portal.subForm!=null) {
                return;
            }
            loadSubForm(portal.col1Index, portal.col2Index, portal.col3Index,portal);
        }
    }

    /**
     * grid1 with adapter1 shows the first column, grid2 with adapter2 the second, grid3 with
     * adapter3 the conditions.
     */
    public static class FormHolder implements ItemHolder {
        public HeadGridAdapter adapter1;
        public ChildGridAdapter adapter2;
        public ConditionAdapter adapter3;
        public ExpandableHeightGridView grid1;
        public ExpandableHeightGridView grid2;
        public ExpandableHeightGridView grid3;
    }
}
