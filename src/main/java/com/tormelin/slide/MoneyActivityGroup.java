/*
 * Hosts three payment tabs (coins, sub, vip), each tagged with an activity class that runs nested
 * inside this group when its tab is selected. start decides whether to open this group or
 * CoinShopActivity directly, and passes the nested class name, extras and starting tab index.
 * onCreate resolves the nested class before initTabs, because the coins tab's tag comes from it.
 * openNestedActivity forwards selected launch extras to each nested activity. The PayStateProvider
 * methods query the tabs' nested activities by class name.
 */
package com.tormelin.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.pay.PayStateProvider;
import com.tormelin.pay.money.MoneyPickActivity;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.sign.SignSubscribeActivity;
import com.tormelin.pay.vip.VipSubscribeActivity;
import com.tormelin.storage.StorageManager2;
import com.tormelin.widgets.ColorStateListUtil;
import com.tormelin.widgets.DrawableFactory;
import com.ralmetix.business.DefaultPayBusiness;
import com.ralmetix.business.PayBusiness;
import com.ralmetix.util.PayInitHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * <br/>
 * <li>现金、金币、包月购买Activity</li>
 */
public class MoneyActivityGroup extends AbstractActivityGroup implements
        View.OnClickListener ,PayStateProvider {

    /**
     * Extra key that openNestedActivity always sets to false for nested activities.
     */
    public static String SHOW_NAVIGATION_BAR = "show_navigation_bar";

    /**
     * Extra keys written by start and read back in onCreate and initTabs.
     */
    private static final String NEST_ACT_CLASS_KEY = "KEY_NEST_ACT_CLASS";
    private static final String SHOW_INDEX_KEY = "KEY_SHOW_INDEX";

    private TextView[] tabs;
    private TextView coinsTab;
    private TextView subTab;
    private TextView vipTab;
    private ViewGroup container;
    private PayBusiness payHelper = null;

    /**
     * Class opened by the coins tab; falls back to MoneyPickActivity in onCreate.
     */
    public Class nestedActivityClass;
    private View selectedTab = null;
    private NavigationBar navigationBar;

    @Override
    protected boolean shouldShowNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldShowTabs() {
        return true;
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    /**
     * Back goes to the current nested activity when there is one; otherwise the group handles it.
     */
    private void handleBack() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Returns -1 for null or a view that is not a tab, so the first selection (selectedTab null)
     * is treated as forward.
     */
    private int indexOfTab(View tab) {
        for (int i = 0, size = tabs.length; i < size; i++) {
            if (tabs[i] == tab) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The selected state is refreshed on every call, but reselecting the current tab returns early
     * without reopening it.
     */
    private void selectTab(View tab) {
        for (View t : tabs) {
            t.setSelected(t == tab);
        }

        if (selectedTab == tab) {
            return;
        }

        // For example, going from vip (2) to coins (0) gives 2 > 0, so backward is true.
        boolean backward = indexOfTab(selectedTab) > indexOfTab(tab);

        openNestedActivity((Class) tab.getTag(), backward);

        selectedTab = tab;
    }

    private void initTabs() {
        container = (ViewGroup) findViewById(R.id.container);
        // 设置navigationBar

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                handleBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        int selectedColor = Color.parseColor("#3399ff");
        int normalColor = Color.parseColor("#ffffff");

        // Sizes are converted from dp, so on a 2x density screen radius is 26 px and the border is
        // 2 px.
        int radius = AppUtil.dpToPxFrame(13.0F);
        int borderSize = AppUtil.dpToPxFrame(1.0F);

        ColorStateList colorStateList = ColorStateListUtil.create(selectedColor,
                normalColor);

        coinsTab = (TextView) findViewById(R.id.tab_coins);
        coinsTab.setTag(nestedActivityClass);

        // The coins tab uses one set of radius values and the vip tab the opposite set, while the
        // sub tab uses 0; each tab pairs a bordered normal background with a solid, borderless
        // selected one.
        GradientDrawable normalBackground = DrawableFactory.createWithRadii(this, normalColor,
                selectedColor, borderSize, new float[] { radius, radius, 0, 0, 0, 0, radius,
                radius });

        GradientDrawable selectedBackground = DrawableFactory.createWithRadii(this, selectedColor,
                normalColor, 0, new float[] { radius, radius, 0, 0, 0, 0, radius, radius });

        ViewCompat.setBackground(coinsTab, DrawableFactory.createSelector(normalBackground,
                selectedBackground));

        subTab = (TextView) findViewById(R.id.tab_sub);
        subTab.setTag(SignSubscribeActivity.class);

        normalBackground = DrawableFactory.createWithRadius(this, normalColor, selectedColor,
                borderSize, 0);

        selectedBackground = DrawableFactory.createWithRadius(this, selectedColor,
                normalColor, 0, 0);

        ViewCompat.setBackground(subTab, DrawableFactory.createSelector(normalBackground,
                selectedBackground));

        vipTab = (TextView) findViewById(R.id.tab_vip);
        vipTab.setTag(VipSubscribeActivity.class);

        normalBackground = DrawableFactory.createWithRadii(this, normalColor, selectedColor,
                borderSize, new float[] { 0, 0, radius, radius, radius, radius, 0, 0 });

        selectedBackground = DrawableFactory.createWithRadii(this, selectedColor,
                normalColor, 0, new float[] { 0, 0, radius, radius, radius, radius, 0, 0 });

        ViewCompat.setBackground(vipTab, DrawableFactory.createSelector(normalBackground,
                selectedBackground));

        tabs = new TextView[] { coinsTab, subTab, vipTab };

        // Each tab after the first gets a negative left margin of one border width, so adjacent
        // borders overlap rather than doubling.
        for (int i = 0, size = tabs.length; i < size; i++) {
            TextView tab = tabs[i];
            tab.setTextColor(colorStateList);
            tab.setOnClickListener(this);
            if (i > 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab
                        .getLayoutParams();
                lp.leftMargin = -borderSize;
            }
        }

        // Clamps the requested index to the tab range, so -2 becomes 0 and 5 becomes 2.
        int showIndex = getIntent().getIntExtra(SHOW_INDEX_KEY, 0);
        if (showIndex < 0) {
            showIndex = 0;
        }

        if (showIndex >= tabs.length) {
            showIndex = tabs.length - 1;
        }
        selectTab(tabs[showIndex]);
    }

    /**
     * A tab with no class tag does nothing. TypePayViewType and payID are forwarded only when
     * positive, so their -1 defaults are left out.
     */
    private void openNestedActivity(Class<? extends Activity> clazz,
            boolean backward) {
        if (clazz == null) {
            return;
        }
        int payViewType = getIntent().getIntExtra("TypePayViewType", -1);
        int payID = getIntent().getIntExtra("payID", -1);

        Bundle bundle = new Bundle();
        String extra = getIntent().getStringExtra(CoinShopActivity.EXTRA_PARAM);
        if (!TextUtils.isEmpty(extra)) {
            bundle.putString(CoinShopActivity.EXTRA_PARAM, extra);
        }
        bundle.putBoolean(SHOW_NAVIGATION_BAR, false);

        if (payViewType > 0) {
            bundle.putInt("TypePayViewType", payViewType);
        }
        if (payID > 0) {
            bundle.putInt("payID", payID);
        }
        bundle.putBoolean(AbstractActivityGroup.KEY_BACKWARD, backward);
        startNestedActivity(clazz, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Opens the first tab with an empty extra parameter.
     */
    public static void start(Activity activity, Intent nestedActivityIntent) {
        start(activity, nestedActivityIntent, 0, "");
    }

    public static void start(Activity activity, Intent nestedActivityIntent,
                             int showIndex, String extra) {
        // When the stored shop type is 1, CoinShopActivity is opened directly and
        // nestedActivityIntent and showIndex are ignored.
        int userShopType = StorageManager2.getPreferences().getInt(
                "USER_SHOP_TYPE", 0);

        if (userShopType == 1) {
            Intent intent = new Intent(activity, CoinShopActivity.class);
            intent.putExtra(CoinShopActivity.EXTRA_PARAM, extra);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MoneyActivityGroup.class);
            // nestedActivityIntent needs an explicit component for getClassName; its extras are
            // copied so that openNestedActivity can forward pay values from them.
            if (nestedActivityIntent != null) {
                intent.putExtra(NEST_ACT_CLASS_KEY, nestedActivityIntent
                        .getComponent().getClassName());
                intent.putExtras(nestedActivityIntent);
            }
            intent.putExtra(CoinShopActivity.EXTRA_PARAM, extra);
            intent.putExtra(SHOW_INDEX_KEY, showIndex);
            activity.startActivityForResult(intent, 1000);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Repeated taps on the same view within 800 ms are dropped; only tracking runs.
        if (!AppUtil.isClickAllowed(v.hashCode(), 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        int id = v.getId();
        if (id == R.id.tab_coins) {
            // Each tab logs a distinct event id: the page id plus 1, 4 or 7.
            Analytics.trackEvent(AnalyticsEvent.getPageId(this) + 1L);
            selectTab(coinsTab);
        } else if (id == R.id.tab_sub) {
            Analytics.trackEvent(AnalyticsEvent.getPageId(this) + 4L);
            selectTab(subTab);
        } else if (id == R.id.tab_vip) {
            Analytics.trackEvent(AnalyticsEvent.getPageId(this) + 7L);
            selectTab(vipTab);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_act_layout);
        // A missing extra passes null to Class.forName, which throws; the catch leaves
        // nestedActivityClass null so the default applies.
        try {
            nestedActivityClass = Class.forName(getIntent().getStringExtra(
                    NEST_ACT_CLASS_KEY));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (nestedActivityClass == null) {
            nestedActivityClass = MoneyPickActivity.class;
        }

        // Must follow class resolution, since initTabs tags the coins tab with nestedActivityClass
        // and selects the starting tab.
        initTabs();

        /*
         * 支付初始化
         */
        PayInitHelper.startInit(this, null);

        // Errors while setting up the pay helper are printed, not thrown, so the screen still
        // opens.
        try {
            if (payHelper == null) {
                payHelper = new DefaultPayBusiness(this);
            }
            payHelper.fix();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payHelper != null) {
            payHelper.close();
        }
    }

    /**
     * Returns true if any tab's nested activity, found by class name, reports success; tabs whose
     * activity is absent fail the instanceof check and are skipped.
     */
    @Override
    public boolean isPaySuccess() {
        for (TextView tv : tabs) {
            if (tv.getTag() instanceof Class ) {
                String tag =((Class) tv.getTag()).getName();
                Activity act = getLocalActivityManager().getActivity(tag);
                if ( (act instanceof PayStateProvider) && ((PayStateProvider) act).isPaySuccess() ) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Same lookup as isPaySuccess, but checks for cancellation.
     */
    @Override
    public boolean isPayCancelled() {
        for (TextView tv : tabs) {
            if (tv.getTag() instanceof Class ) {
                String tag =((Class) tv.getTag()).getName();
                Activity act = getLocalActivityManager().getActivity(tag);
                if ( (act instanceof PayStateProvider) && ((PayStateProvider) act).isPayCancelled() ) {
                    return true;
                }
            }
        }


        return false;
    }
}
