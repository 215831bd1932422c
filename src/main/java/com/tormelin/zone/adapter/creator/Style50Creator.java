/*
 * Shows a form as one or two rows of filter tabs and loads the form content that matches the
 * chosen tabs. bindHolder builds first-level tabs from selectCol1 and, when selectCol2 is
 * non-empty, a second row; it restores the selection from the item's col1Index and col2Index and
 * wires listeners that call loadSubForm. loadSubForm either reuses a form cached in the item's
 * subForms array or fills the placeholders of the item's action URL, requests a Response_8001 and
 * caches its first form. The selected indices and cached forms live on the PortalItem_Style50
 * itself, and each cache hit or successful load ends with data.adapter.group().
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.AbstractTabGroup;
import com.tormelin.common.view.SimpleTabGroup;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50_Child;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.os.SystemUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;

import java.util.ArrayList;
import java.util.List;

public class Style50Creator extends BaseItemCreator<Style50Creator.Style50Holder, FormItem> {
    public static final String TAG = com.tormelin.zone.adapter.StyleAdapter.class.getName();
    private static final boolean DEBUG = false;

    /**
     * Last FormItem bound; bindHolder skips all work when given the same instance, and loadSubForm
     * reaches the adapter, host and request manager through it.
     */
    private FormItem data;

    public Style50Creator() {
        super(R.layout.item_form_style_50_ebase);
    }

    @Override
    protected Style50Holder createHolder(Context context, View cv) {
        Style50Holder vh = new Style50Holder();
        vh.conditions = cv.findViewById(R.id.conditions);
        vh.subConditions = cv.findViewById(R.id.subConditions);
        vh.conditionDivider = cv.findViewById(R.id.conditionDivider);
        vh.root = cv;
        // Clearing the remembered item forces the first bindHolder on this new holder to do a full
        // bind, even if the same FormItem was bound before.
        data = null;
        return vh;
    }

    @Override
    protected void bindHolder(Style50Holder vh, final FormItem data, IDrawablePullover iDrawablePullover, Context context) {
        if (this.data != data) {
            this.data = data;
            // Old listeners are detached before tabs and selection are rebuilt, so any tab-change
            // callback fired during setup cannot reach listeners tied to the previous holder or
            // item.
            vh.conditions.setOnTabChangeListener(null);
            vh.subConditions.setOnTabChangeListener(null);

            // Only the first item is read; the whole form is driven by a single
            // PortalItem_Style50.
            final PortalItem_Style50 style = (PortalItem_Style50) this.data.items.get(0);

            AbstractTabGroup.Tab[] tabs;
            List<PortalItem_Style50_Child> selectCol1 = style.selectCol1;
            int count = selectCol1.size();

            tabs = new AbstractTabGroup.Tab[0 + count];

            for (int i = 0; i < count; i++) {
                tabs[i] = new AbstractTabGroup.Tab(selectCol1.get(i).name);
            }

            vh.conditions.setTabs(tabs);
            setupTabGroup(vh.conditions);

            ArrayList<PortalItem_Style50_Child> selectCol2 = style.selectCol2;

            // The second tab row, its divider and the half-variant skin background all depend on
            // selectCol2 having entries.
            final boolean subTabsOk = selectCol2 != null && selectCol2.size() > 0;

            if (SkinManager.getInstance().isSkinWork()) {
                Drawable drawable = SkinManager.getInstance().getDrawable(subTabsOk?"bg_style_50_item":"bg_style_50_item_half");
                if (null != drawable) {
                    SystemUtil.setBackground(vh.root, drawable);
                }
            }

            vh.subConditions.setVisibility(subTabsOk ? View.VISIBLE : View.GONE);
            vh.conditionDivider.setVisibility(subTabsOk ? View.VISIBLE : View.GONE);

            if (subTabsOk) {
                AbstractTabGroup.Tab[] subTabs;
                count = style.selectCol2.size();

                subTabs = new AbstractTabGroup.Tab[count];

                for (int i = 0; i < count; i++) {
                    subTabs[i] = new AbstractTabGroup.Tab(style.selectCol2.get(i).name);
                }

                vh.subConditions.setTabs(subTabs);
                setupTabGroup(vh.subConditions);
            }

            if (SkinManager.getInstance().isSkinWork()) {
                vh.conditions.setTabBackgroundDrawable(SkinManager.getInstance().getDrawable("bg_text_selector_without_bg"));
            } else {
                vh.conditions.setTabBackgroundDrawable(SkinManager.getInstance().getDrawable("bg_text_selector"));
            }

            // Selection is restored from the indices stored on the item, so a rebound row shows
            // the tabs chosen before.
            if (subTabsOk) {
                vh.subConditions.setSelectedTabIndex(style.col2Index, false);
            }

            vh.conditions.setSelectedTabIndex(style.col1Index, false);

            if (subTabsOk) {
                vh.subConditions.setOnTabChangeListener(new AbstractTabGroup.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(AbstractTabGroup group, int position) {
                        // A sub-tab change keeps the cached forms, so returning to an already
                        // loaded sub-tab needs no request.
                        int tab1 = vh.conditions.getSelectedIndex();
                        int tab2 = vh.subConditions.getSelectedIndex();

                        loadSubForm(tab1, tab2, style);
                    }
                });
            }

            vh.conditions.setOnTabChangeListener(new AbstractTabGroup.OnTabChangeListener() {
                @Override
                public void onTabChanged(AbstractTabGroup group, final int position) {
                    int tab1 = vh.conditions.getSelectedIndex();
                    int tab2 = vh.subConditions.getSelectedIndex();

                    if (style == null) {
                        return;
                    }

                    // A first-level change empties every cached slot, so the next load requests
                    // fresh data for the new combination.
                    if (style.subForms != null) {
                        for (int i = 0; i < style.subForms.length; i++) {
                            style.subForms[i] = null;
                        }
                    }

                    loadSubForm(tab1, tab2, style);
                }
            });

            if (style.subForms != null &&
                    style.subForms.length > style.col2Index &&
                    style.subForms[style.col2Index] != null) { // 如果有缓存，那么使用缓存; 否则请求数据.
                return;
            } else {
                loadSubForm(style.col1Index, style.col2Index, style);
            }
        }
    }

    /**
     * Slot in subForms for the current selection: the sub-tab index when a second row exists,
     * otherwise the first-level index.
     */
    private int getSelectedIndex(PortalItem_Style50 style) {
        ArrayList<PortalItem_Style50_Child> selectCol2 = style.selectCol2;
        if (selectCol2 == null || selectCol2.size() == 0) {
            return style.col1Index;
        } else {
            return style.col2Index;
        }
    }

    /**
     * Size of the subForms array: one slot per sub-tab when a second row exists, otherwise one per
     * first-level tab.
     */
    private int getSelectedCount(PortalItem_Style50 style) {
        ArrayList<PortalItem_Style50_Child> selectCol2 = style.selectCol2;
        if (selectCol2 == null || selectCol2.size() == 0) {
            return style.selectCol1.size();
        } else {
            return style.selectCol2.size();
        }
    }

    /**
     * Shows the form for tab1 and tab2, from cache when possible and otherwise by requesting it;
     * the stored indices change only on a cache hit or a successful response.
     */
    private void loadSubForm(int tab1, int tab2,  final PortalItem_Style50 style) {
        boolean subTabsOk = style.selectCol2 != null && style.selectCol2.size() > 0;

        int index = subTabsOk ? tab2 : tab1;

        // Cache hit: record the selection and regroup the adapter without any network call.
        if (style.subForms != null &&
                style.subForms.length > index && style.subForms[index] != null) {
            style.col1Index = tab1;
            style.col2Index = tab2;

            data.adapter.group();
            return;
        }

        String url = style.action;

        // Placeholders are filled by plain string replacement of every occurrence: :rank becomes
        // the chosen first-level entry's value, :full the chosen sub-entry's value or an empty
        // string when no such entry exists, and :cid the item's cID.
        url = url.replace(":rank", style.selectCol1.get(tab1).value);

        String tab2Value = "";

        if (style.selectCol2 != null && style.selectCol2.size() > tab2) {
            tab2Value = style.selectCol2.get(tab2).value;
        }

        url = url.replace(":full", tab2Value);
        url = url.replace(":cid", String.valueOf(style.cID));

        NdActionBase.NdActionUrl ndUri = NdActionBase.NdActionUrl.parse(url);

        // A URL that does not parse is dropped silently, and no loading indicator is shown.
        if (ndUri != null) {
            data.host.showLoading(false);
            data.requestManager.pullNdData(RefreshType.ACT, 0, UrlUtil.toRequestUrl(ndUri.getUrl()), Response_8001.class, null, null, new DataListener<Response_8001>() {
                @Override
                public void onPulled(int dataType, Response_8001 response, LoadOptions options) {
                    data.host.finishLoading();
                    if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                        // The cache array is created on the first success, sized by
                        // getSelectedCount.
                        if (style.subForms == null) {
                            style.subForms = new PortalForm[getSelectedCount(style)];
                        }
                        style.col1Index = tab1;
                        style.col2Index = tab2;

                        // The first form of the response is cached at the slot computed from the
                        // indices just stored, which is the same slot loadSubForm checks at its
                        // start.
                        style.subForms[getSelectedIndex(style)] = response.formList.get(0);
                        data.adapter.group();
                    } else {
                        // A failed result shows the server's message and leaves the selection and
                        // cache unchanged.
                        ToastUtil.show(response.errMsg);
                    }
                }

                @Override
                public void onError(int dataType, int error, LoadOptions options) {
                    data.host.finishLoading();
                    // The toast shows the service error text followed by the numeric error code.
                    ToastUtil.show(ResourceUtil.getString(R.string.service_err) + error);
                }

                @Override
                public void onException(int dataType, int error, LoadOptions options, Throwable e) {
                    // Exceptions are routed through DataListenerHelper instead of being handled
                    // here.
                    DataListenerHelper.dispatchException(this, dataType, error, options, e);
                }
            }, false);
        }
    }

    /**
     * Applies the shared look to a tab row: text size 15, 15dp horizontal padding converted with
     * dpToPxFrame, centered tabs and the skin's title color selector.
     */
    private void setupTabGroup(SimpleTabGroup conditions) {
        int textSize = 15;

        conditions.setTabTextSize(textSize);

        int padding = AppUtil.dpToPxFrame(15);

        conditions.setTabPadding(padding, 0, padding, 0);

        conditions.setTabGravity(Gravity.CENTER);

        conditions.setTabTitleColorStateListResource(SkinManager.getInstance().getColorStateList("book_shop_title_text_selector"));
    }

    /**
     * Views found once in createHolder; root is kept so the skin background can be set on the
     * whole row.
     */
    public static class Style50Holder implements ItemHolder {
        public SimpleTabGroup conditions;
        public SimpleTabGroup subConditions;
        public View conditionDivider;
        public View root;
    }
}
