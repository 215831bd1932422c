/*
 * Shows a recharge panel when the reader's balance is short. The first setData call that has data
 * to show inflates a ViewStub, and bindViews then wires the views. setData fills the charge
 * button, tips and foot links from the response's top-level fields, then replaces them with the
 * payment info of the selected tab. The chosen tab type is kept in the "pay_preference"
 * SharedPreferences, so the choice survives later displays. Tab clicks save that type, rebind the
 * payment info, and either ask the host to recycle or notify that the page changed. refresh and
 * refreshTheme do nothing until setData has inflated the content.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.common.view.ViewMeasureUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.creator.RecyclerViewStyler;

import java.util.ArrayList;

public class RechargePanel {

    /**
     * Callback that runs link actions for the panel; recycle(), inherited from Recyclable, asks
     * the host page to redraw.
     */
    public interface PayActions extends ViewBasedPage.Recyclable {
        void executeNdAction(String link);

        String getOptionsUrl();
    }

    /**
     * Preference file and key (next line) shared by loadSavedTabType and saveTabType to remember
     * the last chosen tab type.
     */
    public static final String PREF_NAME = "pay_preference";

    public static final String KEY_TAB_TYPE = "pay_tab_type";

    /**
     * Inflated into contentView by setData; contentView and the view fields below stay null until
     * that happens.
     */
    ViewStub stub;
    TextView optionsView;

    View contentView;
    TextView goToGpView;
    TextView chargeTipView;
    TextView chargeTip2View;
    RecyclerView footLinksView, payChannelsView;
    FootLinkAdapter footLinkAdapter;
    PayTabAdapter tabAdapter;

    /**
     * Last response passed to setData, possibly null; findSelectedTab and refresh read it.
     */
    private ProtocolData.Response_20002_AmountNotEnough amountInfo;

    private Context context;

    HGapItemDecorator tabDecorator;

    private PayActions listener;

    /**
     * 获取保存的tab类型
     */
    private int loadSavedTabType() {
        // Returns 0 when nothing has been saved, so a tab with type 0 is then chosen if one
        // exists.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_TAB_TYPE, 0);
    }

    /**
     * Picks the tab whose type matches the saved type and falls back to the first tab. For
     * example, saved type 3 with tab types [1, 2] gives the type-1 tab. Returns null when there is
     * no response or the tab list is null or empty.
     */
    private ProtocolData.Response_20002_Tab findSelectedTab() {
        if (amountInfo == null || amountInfo.chargeTabInfo == null || amountInfo.chargeTabInfo.size() == 0) {
            return null;
        }

        int selectedType = loadSavedTabType();
        ProtocolData.Response_20002_Tab selectedTab = amountInfo.chargeTabInfo.get(0);
        for (ProtocolData.Response_20002_Tab tabInfo : amountInfo.chargeTabInfo) {
            if (tabInfo.type == selectedType) {
                selectedTab = tabInfo;
                break;
            }
        }
        return selectedTab;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab item carries its Response_20002_Tab in the R.id.style_click_wrap_data tag.
            ProtocolData.Response_20002_Tab tab = (ProtocolData.Response_20002_Tab) v.getTag(R.id.style_click_wrap_data);
            if (tab != null) {
                //保存选择的tab
                saveTabType(tab.type);
                tabAdapter.setSelectedType(tab.type);
                tabAdapter.notifyDataSetChanged();
                bindThirdPayment(tab.thirdPaymentInfo);
                // Rebinding can show or hide tips and links, so the content is re-measured at its
                // current width. If the height is unchanged, recycling the page is enough;
                // otherwise BookReadReceiver.notifyPageChanged is sent.
                int height = contentView.getWidth();
                height = ViewMeasureUtil.measureHeight(contentView, height);
                if (height == contentView.getHeight()) {
                    listener.recycle();
                } else {
                    BookReadReceiver.notifyPageChanged();
                }
            }
        }
    };

    /**
     * 保存tab类型
     */
    private void saveTabType(int tabType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the new value is visible at once to a
        // later loadSavedTabType.
        sharedPreferences.edit().putInt(KEY_TAB_TYPE, tabType).apply();
    }

    private RecyclerView.OnScrollListener payChannelsOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every scroll state change of the tab strip asks the host page to recycle, and
            // listener must be non-null here.
            listener.recycle();
        }
    };
    private View.OnClickListener goToGpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // AppUtil.isClickAllowed is keyed by the view's hash code with 1000; a false result
            // drops the click.
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                return;
            }
            // The tag holds chargeUrl set by bindThirdPayment; before any binding it is null and
            // the click does nothing.
            Object link = v.getTag();
            if (link != null) {
                listener.executeNdAction(link.toString());
            }
        }
    };

    private View.OnClickListener footItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProtocolData.Response_20002_FootLink item =
                    (ProtocolData.Response_20002_FootLink) v
                            .getTag(R.id.style_click_wrap_data);
            if (item != null) {
                listener.executeNdAction(item.linkUrl);
            }
        }
    };

    /**
     * contentView is still null here, so this bindViews call returns at once; binding happens in
     * setData after the stub is inflated. The tab, scroll, charge-button and foot-link handlers
     * call listener without a null check.
     */
    public RechargePanel(View body, PayActions listener) {
        context = body.getContext();
        stub = body.findViewById(R.id.panel_pay_stub);
        this.listener = listener;
        bindViews(contentView);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                return;
            }
            if (listener != null) {
                // Opens the URL the listener gives for more recharge options.
                listener.executeNdAction(listener.getOptionsUrl());
            }
        }
    };

    /**
     * A null paymentInfo hides the foot links and both tips but leaves the charge button's text
     * and tag unchanged. A non-empty chargeDesc sets the button text to chargeDesc plus
     * charageMoneyTip, e.g. "Pay" and " 6.00" give "Pay 6.00". The tag is set to chargeUrl even
     * when chargeDesc is empty, so the old text can stay with a new URL.
     */
    private void bindThirdPayment(ProtocolData.Response_20002_ThirdPayment paymentInfo) {
        ArrayList<ProtocolData.Response_20002_FootLink> footLinks = paymentInfo == null ? null : paymentInfo.footLinks;
        boolean hasValue = footLinks != null && footLinks.size() > 0;
        footLinksView.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        if (hasValue) {
            footLinkAdapter.setDataArray(footLinks);
        }
        // An empty string stands in for a missing tip, so the tip view is hidden when paymentInfo
        // is null.
        String content = paymentInfo == null ? "" : paymentInfo.chargeTip;
        hasValue = !StringUtil.isEmpty(content);
        chargeTipView.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        if (hasValue) {
            chargeTipView.setText(content);
        }

        content = paymentInfo == null ? "" : paymentInfo.chargeTip2;
        hasValue = !StringUtil.isEmpty(content);
        chargeTip2View.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        if (hasValue) {
            chargeTip2View.setText(content);
        }

        // Any non-null payment info sets the user data flag through AppUtil.setUserDataFlag(true).
        if (paymentInfo != null) {
            AppUtil.setUserDataFlag(true);
        }
        if (paymentInfo != null) {
            if (!StringUtil.isEmpty(paymentInfo.chargeDesc))
                goToGpView
                        .setText(paymentInfo.chargeDesc
                                + (StringUtil.isEmpty(paymentInfo.charageMoneyTip) ? "" : paymentInfo.charageMoneyTip));
            goToGpView.setTag(paymentInfo.chargeUrl);
        }
    }

    /**
     * Finds every child view, creates the adapters and attaches the listeners, then applies the
     * theme. applyTheme dereferences these fields, so it must run after them. The local context
     * shadows the field and comes from the inflated view.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        goToGpView = view.findViewById(R.id.goToGp);
        goToGpView.setOnClickListener(goToGpClickListener);

        chargeTipView = view.findViewById(R.id.charge_tip);
        chargeTip2View = view.findViewById(R.id.charge_tip_2);

        footLinksView = view.findViewById(R.id.foot_links);
        footLinkAdapter = new FootLinkAdapter(context);
        footLinkAdapter.setItemClickListener(footItemClickListener);
        footLinksView.setAdapter(footLinkAdapter);
        // Forces each foot link item to full width through its default layout params.
        footLinksView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                return lp;
            }
        });
        // Adds a 16dp gap above every foot link item, including the first.
        footLinksView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = AppUtil.dpToPxFrame(16f);
            }
        });

        payChannelsView = view.findViewById(R.id.pay_channels);

        tabAdapter = new PayTabAdapter(context);
        tabAdapter.setCallback(listener);
        payChannelsView.setAdapter(tabAdapter);
        payChannelsView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        payChannelsView.addOnScrollListener(payChannelsOnScrollListener);
        tabDecorator = new HGapItemDecorator();
        payChannelsView.addItemDecoration(tabDecorator);

        tabAdapter.setItemClickListener(tabClickListener);
        optionsView = view.findViewById(R.id.options);
        // The string resource holds HTML markup, rendered through Html.fromHtml.
        optionsView.setText(Html.fromHtml(context.getString(R.string.more_recharge_options)));
        optionsView.setOnClickListener(onClickListener);
        applyTheme();
    }

    /**
     * Reads day or night mode on every call. Day mode gets a brighter gradient and white text,
     * night mode muted colors. This needs bindViews to have run, which refreshTheme checks through
     * contentView.
     */
    private void applyTheme() {
        final boolean dayMode = AppSettings.getInstance().isDayMode();
        final int linkColor = Color.parseColor(dayMode ? "#999999" : "#5C5C5C");
        {
            int[] cols = new int[]{
                    Color.parseColor(dayMode ? "#7584e9" : "#384070"),
                    Color.parseColor(dayMode ? "#72a4f5" : "#3b507d")
            };
            GradientDrawable back = DrawableFactory.createGradientDrawable(context, cols, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, AppUtil.dpToPxFrame(20f));
            ViewCompat.setBackground(goToGpView, back);
            goToGpView.setTextColor(dayMode ? Color.WHITE : Color.parseColor("#8f9094"));
        }

        int radius;
        {
            chargeTipView.setTextColor(dayMode ? Color.WHITE : Color.parseColor("#8f9094"));
            // The 7dp radius is computed once and reused for the second tip's background below.
            radius = AppUtil.dpToPxFrame(7f);
            Drawable back = ThemeDrawables.createRedBackground(context, radius);
            ViewCompat.setBackground(chargeTipView, back);
        }

        {
            Drawable back = ThemeDrawables.createRedBackground(context, radius);
            chargeTip2View.setTextColor(dayMode ? Color.WHITE : Color.parseColor("#8f9094"));
            ViewCompat.setBackground(chargeTip2View, back);
        }

        RecyclerViewStyler.applyStyle(footLinksView);
        RecyclerViewStyler.applyStyle(payChannelsView);

        optionsView.setTextColor(linkColor);
    }

    /**
     * Loads the tabs into the adapter, restores the saved selection, then fits the tab items to
     * the available width.
     */
    public void refresh() {
        if (contentView == null){
            return;
        }

        if (amountInfo == null){
            return;
        }

        tabAdapter.setDataArray(amountInfo.chargeTabInfo);

        ProtocolData.Response_20002_Tab selectedTab = findSelectedTab();
        if (selectedTab != null) {
            tabAdapter.setSelectedType(selectedTab.type);
        }

        int w = contentView.getWidth();
        // Before layout the width is 0, so the screen width is used instead. For example, screen
        // 1080 with padding 32 and 32 gives 1016 for the tabs.
        w = w == 0 ? DrawDecorationHelper.getScreenWidth() : w;
        w = w - contentView.getPaddingLeft() - contentView.getPaddingRight();
        // When fitItemsToWidth returns true, the host page is asked to recycle.
        if (HGapItemDecorator.fitItemsToWidth(payChannelsView, tabDecorator, w)) {
            listener.recycle();
        }
    }

    public void setData(ProtocolData.Response_20002_AmountNotEnough thirdPaymentInfo) {
        this.amountInfo = thirdPaymentInfo;
        // A null response, or one with newShopScreen set, hides any inflated content and returns.
        // amountInfo is still replaced first.
        if (amountInfo == null || amountInfo.newShopScreen != null) {
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            return;
        }

        // ViewStub.inflate works only once, because the stub removes itself from its parent, so
        // the inflated view is cached in contentView.
        if (contentView == null) {
            contentView = stub.inflate();
            bindViews(contentView);
        }

        contentView.setVisibility(View.VISIBLE);
        // The top-level fields are bound first as defaults. When tabs exist, the selected tab's
        // info is bound over them. If that tab's thirdPaymentInfo is null, the tips and links are
        // hidden while the button keeps the top-level text and URL.
        ProtocolData.Response_20002_ThirdPayment form = ProtocolData.getInstance().new Response_20002_ThirdPayment();
        form.charageMoneyTip = amountInfo.charageMoneyTip;
        form.chargeUrl = amountInfo.chargeUrl;
        form.chargeDesc = amountInfo.chargeDesc;
        form.chargeTip = amountInfo.chargeTip;
        form.chargeTip2 = amountInfo.chargeTip2;
        form.footLinks = amountInfo.footLinks;
        bindThirdPayment(form);

        // The tab strip is hidden when the tab list is null or empty.
        boolean hasValue = amountInfo.chargeTabInfo != null && amountInfo.chargeTabInfo.size() > 0;
        payChannelsView.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        if (hasValue) {
            ProtocolData.Response_20002_Tab selectedTab = findSelectedTab();
            if (selectedTab != null) {
                bindThirdPayment(selectedTab.thirdPaymentInfo);
            }
        }
    }

    public void refreshTheme() {
        if (contentView == null) {
            return;
        }

        applyTheme();
    }
}
