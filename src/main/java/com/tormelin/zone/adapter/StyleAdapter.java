/*
 * Turns a list of form groups into ListView rows and draws them. build walks the groups and adds
 * rows for each group's selected form; getView draws a row either as a form view in a StyleView or
 * through a ViewCreator from AdapterCreatorHelper. Creators and views are cached by position and
 * destroyed on every build, while the viewStates bundles outlive builds and go back to rows by
 * position. setGroups and clear rebuild without notifying the list; group rebuilds and notifies.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.creator.AdapterCreatorHelper;
import com.tormelin.zone.adapter.creator.ViewCreator;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.FormRequest;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleView;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a server page: each form group gives a divider, a caption bar, the rows of its
 * selected form and a footer when the form has more pages. A form no creator draws is one row,
 * drawn with its caption by its form view, held in a {@link StyleView}. Every row keeps its own
 * creator and view, because creators skip binding the item they bound last.
 */
public class StyleAdapter extends BaseAdapter {
    /** Saved state of each row, by position; it is the row's extras bundle. */
    public SparseArray<Bundle> viewStates = new SparseArray<>();

    private final Context context;
    private final IDrawablePullover drawablePullover;
    private final ListView listView;
    private final ArrayList<ItemData> rows = new ArrayList<>();
    /**
     * Creators and views are kept by row position, not by view type, so each position keeps its
     * own view until the next build.
     */
    private final SparseArray<ViewCreator> creators = new SparseArray<>();
    private final SparseArray<View> views = new SparseArray<>();
    private ArrayList<StyleHelper.FormGroup> groups;
    private SuperStyleView.OnStyleClickListener styleClickListener;
    private FormPageLoader pageLoader;
    private DataRequestManager dataPullover;
    private StyleLayout styleLayout;
    private ZoneConfigManager styleViewBuilder;

    public StyleAdapter(Context context, IDrawablePullover drawablePullover, ListView listView) {
        this.context = context;
        this.drawablePullover = drawablePullover;
        this.listView = listView;
    }

    public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener) {
        this.styleClickListener = listener;
        // Rows already built take the new listener; later rows get it in add. A form view already
        // made keeps the listener it got when created.
        for (ItemData row : rows) {
            row.actionListener = listener;
        }
    }

    public void setPageLoader(FormPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    public void setDataPullover(DataRequestManager dataPullover) {
        this.dataPullover = dataPullover;
    }

    public void setStyleLayout(StyleLayout styleLayout) {
        this.styleLayout = styleLayout;
    }

    public void setGroups(ArrayList<StyleHelper.FormGroup> groups) {
        this.groups = groups;
        // Rebuilds without notifyDataSetChanged, unlike group.
        build();
    }

    public ArrayList<StyleHelper.FormGroup> getGroups() {
        return groups;
    }

    /** Builds the rows again from the groups, after their forms changed. */
    public void group() {
        build();
        notifyDataSetChanged();
    }

    public void clear() {
        groups = null;
        build();
    }

    public void destroy() {
        clear();
        // clear leaves viewStates alone, so a rebuilt page gets its row states back by position;
        // destroy drops them as well.
        viewStates.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ItemData getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With this type the ListView does not recycle views between positions, which fits getView
        // returning its own per-position view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemData item = rows.get(position);
        View formView = getFormView(position, item);
        if (formView != null) {
            return formView;
        }
        ViewCreator creator = creators.get(position);
        if (creator == null) {
            // Made once per position, with the search key the layout has at that moment.
            creator = AdapterCreatorHelper.create(item, getSearchKey());
            creator.attachListView(listView);
            creators.put(position, creator);
        }
        // The view last made for this position is handed back so the creator can reuse it;
        // convertView is not used.
        View view = creator.createView(context, drawablePullover, item, views.get(position), parent);
        views.put(position, view);
        return view;
    }

    /**
     * The view of a form that no creator draws: a row holding the form view the style builder
     * makes for its style, bound once to the whole form. Null for other rows.
     */
    private View getFormView(int position, ItemData item) {
        // Rows that are not forms, and forms a creator draws, take the creator path in getView.
        if (!(item instanceof FormItem) || AdapterCreatorHelper.hasCreator(item.styleId)) {
            return null;
        }
        View view = views.get(position);
        // A StyleView already built is returned without binding again; new form data shows only
        // after a rebuild clears the views.
        if (view instanceof StyleView) {
            return view;
        }
        ProtocolData.PortalForm form = ((FormItem) item).form;
        if (styleViewBuilder == null) {
            styleViewBuilder = new ZoneConfigManager();
        }
        FormView formView = styleViewBuilder.createFormView(context, form, NdDataConst.FormStyle.toFormStyle(form.style));
        // When the builder has no view for the style, null sends the row on to the creator path in
        // getView.
        if (formView == null) {
            return null;
        }
        formView.setDataPullover(dataPullover);
        formView.setDrawablePullover(drawablePullover);
        formView.setOnStyleClickListener(styleClickListener);
        StyleView row = new StyleView(context);
        row.addFormView(formView);
        // Bound after it is added to the row, with the row's extras bundle as its saved state.
        formView.setData(form, item.extras);
        views.put(position, row);
        return row;
    }

    private String getSearchKey() {
        return styleLayout == null ? null : styleLayout.getSearchKey();
    }

    private void build() {
        // Old creators and StyleViews are destroyed before the caches are cleared, because every
        // row is rebuilt and the cached views belong to the old rows.
        for (int i = 0; i < creators.size(); i++) {
            creators.valueAt(i).destroy();
        }
        for (int i = 0; i < views.size(); i++) {
            if (views.valueAt(i) instanceof StyleView) {
                ((StyleView) views.valueAt(i)).destroy();
            }
        }
        creators.clear();
        views.clear();
        rows.clear();
        if (groups == null) {
            return;
        }
        for (int g = 0; g < groups.size(); g++) {
            StyleHelper.FormGroup group = groups.get(g);
            // Only the group's selected form gives rows; a null group or null form is skipped.
            ProtocolData.PortalForm form = group == null ? null : group.getForm(group.selectedIndex);
            // a style 19 form is the detail page's bottom bar, which its activity shows
            if (form == null || form.style == 19) {
                continue;
            }
            if (g > 0) {
                FormItem divider = newFormItem(form);
                divider.styleId = StyleIds.DIVIDER;
                // With groups 0, 1 and 2, group 1's divider gets Integer.MAX_VALUE and group 2's
                // gets 2. g counts skipped groups too.
                divider.level = g == 1 ? Integer.MAX_VALUE : g;
                add(divider);
            }
            // A caption bar is added only when a creator draws the form, since a form view draws
            // its own caption.
            if (!TextUtils.isEmpty(form.caption) && AdapterCreatorHelper.hasCreator(form.style)) {
                add(new TopBarItem(group));
            }
            addFormRows(g, form);
        }
    }

    private void addFormRows(int groupIndex, ProtocolData.PortalForm form) {
        List<ProtocolData.PortalItem_BaseStyle> list = form.dataItemList;
        int size = list == null ? 0 : list.size();
        int rowSize = AdapterCreatorHelper.getRowSize(form);
        // Rounds up: 7 items at 3 per row give (7 + 2) / 3 = 3 rows holding items 0-2, 3-5 and 6.
        // A row size of 0 puts all items in one row.
        int rowCount = size == 0 ? 0 : (rowSize == 0 ? 1 : (size + rowSize - 1) / rowSize);
        for (int r = 0; r < rowCount; r++) {
            FormItem row = newFormItem(form);
            int end = rowSize == 0 ? size : Math.min(size, (r + 1) * rowSize);
            // addAll copies the slice into the row's own list.
            row.items.addAll(list.subList(rowSize == 0 ? 0 : r * rowSize, end));
            row.index = row.rowIndex = r;
            row.count = row.rowCount = rowCount;
            row.level = groupIndex;
            add(row);
        }
        // A footer is added only when the server reports more records than are loaded (for example
        // 50 against 20) and the form has a list action to fetch them.
        if (AdapterCreatorHelper.hasCreator(form.style) && form.recordCount > size
                && !TextUtils.isEmpty(form.listButtonAction)) {
            LoadMoreItem footer = new LoadMoreItem(form);
            footer.host = styleLayout;
            footer.pageLoader = pageLoader;
            footer.requestManager = dataPullover;
            footer.adapter = this;
            FormRequest request = new FormRequest();
            request.ndAction = form.listButtonAction;
            request.formIndex = groupIndex;
            // A missing or unparsable page index gives 0, which is raised to 1.
            request.pageIndex = Math.max(1, toInt(form.pageIndex));
            // A page size that is missing or not positive falls back to the number of loaded
            // items, for example 20.
            request.pageSize = toInt(form.pageSize) > 0 ? toInt(form.pageSize) : size;
            request.recordNum = (int) form.recordCount;
            footer.request = request;
            add(footer);
        }
    }

    private static int toInt(Object value) {
        try {
            // A null value becomes the string "null", fails to parse and yields 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private FormItem newFormItem(ProtocolData.PortalForm form) {
        FormItem item = new FormItem(form);
        item.host = styleLayout;
        item.requestManager = dataPullover;
        item.adapter = this;
        return item;
    }

    private void add(ItemData row) {
        int position = rows.size();
        // Bundles belong to positions, not items, so after a rebuild the row at the same position
        // gets the same bundle even if it shows something else.
        Bundle state = viewStates.get(position);
        if (state == null) {
            state = new Bundle();
            viewStates.put(position, state);
        }
        row.extras = state;
        // Each row takes the listener set at build time; setOnStyleClickListener updates rows
        // already built.
        row.actionListener = styleClickListener;
        rows.add(row);
    }
}
