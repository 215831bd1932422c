/*
 * Paywall panel for a locked chapter. bindData takes an Action_20018_Response or a BuyResponse,
 * fills balances, messages, unlock, coupon, ad and VIP-speed views, passes data to
 * UnlockController, RechargePanel and ShopController, then repaints through setColor. Views and
 * controllers are created in onFinishInflate, so the other methods need inflation to have run.
 * Purchase, recharge and ad-reward paths end in BookReadReceiver.notifyReadState with a bit code
 * built from getDispenseFlags plus per-path bits. Recharge paths register a PayManager success
 * listener before leaving the app. The check-box state lives in static fields shared by every
 * instance.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.tormelin.ActivityUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFullListener;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.advertise.AdvertiseNotifier;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.Analytics2;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ThemeUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.frameutil.TextSpanUtils;
import com.tormelin.frameutil.WaitingDialog;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.shop.ShopPayUtils;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.setting.AppSettings;
import com.tormelin.storage.StorageManager2;
import com.tormelin.widgets.ColorUtils;
import com.tormelin.widgets.DrawableFactory;
import com.ralmetix.app.PayManager;
import com.ralmetix.util.AppConfigHolder;
import com.ralmetix.util.PayConfig;

import java.util.List;

/**
 * As a ViewContainer, refreshChildren only repaints colors and getChildViews collects children
 * through ViewArrayUtil.
 */
public class PayInfoView extends LinearLayout implements ViewBasedPage.ViewContainer {
    private static final String payInfoViewTag = "payInfoView";
    public static final boolean DEBUG = false;
    View watchAdView;
    TextView adTitle;
    TextView adQuantity;
    View vipPanel;
    ImageView vipTip;
    TextView vipText;
    TextView unlockHint;
    ImageView refreshButton;
    TextView coinsText;
    TextView giftsText;
    /**
     * Tag marker put on msgUnlock when a BuyResponse has result state 10015; setColor reads it
     * there to pick the message color, and getDispenseFlags maps it to bit 4 when it is found on
     * unlockHint.
     */
    public static final String dispenseNewUserKey = "DISPENSE_XML_ND_NEWUSER";

    /**
     * Tag marker put on unlockHint by updateSpeedInfo whenever a speed description exists; it adds
     * bit 8 in getDispenseFlags and stops buyChapter from updating the user data flag.
     */
    public static final String unlockVipSpeedKey = "UNLOCK_VIP_SPEED";
    TextView checkHint;
    View checkPanel;
    ImageView checkImage;

    /**
     * Storage key whose stored int bindData compares with savedChapterIndex to decide whether to
     * reset the check selection.
     */
    public static String payChapterIndexKey = "PAY_CHAPTER_INDEX";
    /**
     * Remembered selection of the check image, static so it carries over between page instances;
     * the check panel click toggles it and bindData forces it back to true when the chapter
     * indexes move.
     */
    private static boolean autoSelectCheck = true;
    /**
     * currentChapterIndex is written by outside callers; savedChapterIndex and
     * lastSeenChapterIndex hold the stored and current indexes seen by the last bindData, so the
     * next call can detect a change.
     */
    public static int currentChapterIndex;
    static int savedChapterIndex;
    static int lastSeenChapterIndex;

    private TextView unlockButton;
    private TextView couponUnlockButton;
    /**
     * Night-mode value of the last setColor pass; controller themes are reapplied only when it
     * differs from the current setting.
     */
    boolean nightModeApplied;


    private ShopController shopController;
    private RechargePanel rechargeController;
    private UnlockController unlockController;

    public PayInfoView(Context context) {
        super(context);
        init(context);
    }

    public PayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PayInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Views are looked up in onFinishInflate instead, so an instance that is never inflated keeps
     * null view fields.
     */
    private void init(Context context) {

    }

    /**
     * Runs an action string from a recharge or unlock control; null does nothing. An http URL gets
     * payid and paytype from the first product of pay method 15 appended (0 for both when the
     * lookup throws or returns null), registers a recharge listener with auto-unlock on, and opens
     * in a browser. Any other string goes to executeNdAction when the host is a BaseActivity.
     */
    final void openAction(String separator) {
        if (separator == null) {
            return;
        }
        Activity activity = ActivityUtils.getActivity(this);
        if (separator.startsWith("http")) {
            NetWriter netWriter = new NetWriter(separator);

            int channelId = 15;
            PayConfig.PayMethodInfo pi = null;
            try {
                pi = AppConfigHolder.getInstance().getPayMethod(channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            netWriter.append("payid", pi == null ? 0 : pi.products.get(0).payId);
            netWriter.append("paytype", pi == null ? 0 : pi.products.get(0).payType);
            // separator now holds the URL with the two pay parameters added.
            separator = netWriter.url();

            // Registered before the browser opens, so a later successful payment reaches
            // onRechargeSuccess with the auto-unlock bit.
            waitForRechargeSuccess(true);

            // open the payment page in an external browser
            Uri uri = Uri.parse(separator);
            Intent intentStartBrowser = new Intent();
            intentStartBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentStartBrowser.setAction(Intent.ACTION_VIEW);
            intentStartBrowser.setData(uri);
            activity.startActivityForResult(intentStartBrowser, 154);
        } else {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).executeNdAction(separator);
            }
        }
    }

    /**
     * Builds the shared part of every notifyReadState code: bit 2 always, plus 4 or 8 when
     * unlockHint carries the new-user or VIP-speed marker. Example: after updateSpeedInfo tagged
     * the VIP key the result is 2 | 8 = 10; with no tag it stays 2.
     */
    private int getDispenseFlags() {
        int result = 2;

        if (unlockHint != null && unlockHint.getTag(R.id.style_click_wrap_data) != null) {
            String str = unlockHint.getTag(R.id.style_click_wrap_data).toString();

            if (PayInfoView.dispenseNewUserKey.equalsIgnoreCase(str)) {
                result |= 4;
            }

            if (PayInfoView.unlockVipSpeedKey.equalsIgnoreCase(str)) {
                result |= 8;
            }
        }

        return result;
    }

    /**
     * Delegates tinting to ResourceUtil; setColor uses it for the VIP tip and refresh icons at 60%
     * of the text color's alpha.
     */
    private Drawable getStyledDrawable(int tint, int drawableId) {
        return ResourceUtil.getDrawable(tint, drawableId);
    }

    private Drawable getGreenBorderDrawable(int trim) {
        return getTintedDrawable(trim, R.drawable.bg_rectangle_green_border);
    }

    /**
     * Loads the resource, applies the tint as an SRC_ATOP color filter and returns the mutated
     * drawable.
     */
    private Drawable getTintedDrawable(int tint, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        return drawable.mutate();
    }

    /**
     * Asks the owning page to redraw; does nothing before setPayInfoListener has been called. The
     * controllers and UnlockChapterListener reach it after refreshes and payments.
     */
    final void refreshShop() {
        BookPage p = payInfoListener;
        if (p != null) {
            p.requestRedraw();
        }
    }

    /**
     * Sends request 1033 naming the watched ad, its config id, the book and chapter (empty strings
     * when bookInfo is null), and the platform and format converted to their codes. On success a
     * reward type of "1" records the comma-separated rewardChapterIds as bought; the server
     * message is then shown and the read state refreshed. Any other result only shows the message.
     */
    private void reportAdReward(final AdPlatform platform, AdFormat format, String appID, final String adUnitId, final ProtocolData.AdmobAdDto20018 admobAdNew) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("AdmobID", adUnitId);

        netWriter.append("AdmobConfigId", admobAdNew.id);
        netWriter.append("BookId", bookInfo == null ? "" : bookInfo.bookId);
        netWriter.append("ChapterId", bookInfo == null ? "" : bookInfo.getChapterId());
        netWriter.append("adSdkType", AdvertiseConverter.toSdkTypeCode(platform));
        netWriter.append("adType", AdvertiseConverter.toAdTypeCode(format));
        netWriter.append("adAppId", appID);

        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 1033,
                netWriter.url(1033), ProtocolData.Response_1033.class, null, null, new DataListener<ProtocolData.Response_1033>() {

                    @Override
                    public void onPulled(int code, ProtocolData.Response_1033 resp, LoadOptions loadOptions) {
                        if (resp.resultState == BaseNdData.RESULT_SUCCSSED) {
                            if (resp.rewardType.equalsIgnoreCase("1")) {
                                String[] chapterIds = resp.rewardChapterIds.split(",");
                                // Any throwable here, including one from a null bookInfo, is
                                // swallowed so the toast and refresh still happen.
                                try {
                                    PurchaseHelper.addBoughtChapters(bookInfo.bookId, 0, chapterIds);
                                } catch (Throwable e) {
                                }
                            }
                            ToastUtil.show(resp.errMsg);

                            // Uses the dispense flags alone, without the 0x10 recharge bit that
                            // onRechargeSuccess adds.
                            BookReadReceiver.notifyReadState(false, PayInfoView.this.getDispenseFlags());
                        } else {
                            ToastUtil.show(resp.errMsg);
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, LoadOptions loadOptions) {
                        ToastUtil.show("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int code, int errorCode, LoadOptions loadOptions, Throwable e) {
                        DataListenerHelper.dispatchException(this, code, errorCode, loadOptions, e);
                    }
                }, true);

    }

    /**
     * Registers the recharge listener without the auto-unlock bit; used before shop items, the
     * coin shop and nd-action recharges.
     */
    private void startRecharge() {
        waitForRechargeSuccess(false);
    }

    /**
     * Installs a new PayManager success listener that calls onRechargeSuccess with the captured
     * autoUnlock value.
     */
    private void waitForRechargeSuccess(boolean autoUnlock) {
        if (RemoteConfig.getInstance().isDebug()) {
            FileLogger.appendLog("==================设置充值监听======");
        }
        PayManager.setSuccessListener(new PayManager.PaySuccessListener() {
            @Override
            public void onSuccess() {
                PayInfoView.this.onRechargeSuccess(autoUnlock);
            }
        });
    }

    /**
     * Shows the VIP panel only for a non-empty description and the tip icon only for a non-empty
     * detail, which is stored as the tip's tag for SneakPreviewDialog. It also tags unlockHint
     * with the VIP-speed marker or clears it, which drives getDispenseFlags and buyChapter.
     * Nothing happens when vipPanel was not found.
     */
    private void updateSpeedInfo(String description, String detail) {
        if (vipPanel != null) {
            boolean exsit = !StringUtil.isEmpty(description);
            vipPanel.setVisibility(exsit ? View.VISIBLE : View.GONE);
            if (exsit) {
                vipText.setText(description);
            }

            boolean detailExsit = !StringUtil.isEmpty(detail);
            vipTip.setVisibility(!detailExsit ? View.GONE : View.VISIBLE);
            if (detailExsit) {
                vipTip.setTag(R.id.style_click_wrap_data, detail);
            }
            if (unlockHint != null) {
                unlockHint.setTag(R.id.style_click_wrap_data, exsit ? unlockVipSpeedKey : null);
            }
        }
    }

    private void bindActionSpeed(ProtocolData.Action_20018_Response response) {
        updateSpeedInfo(response.speedDescription, response.speedDetailedDescription);

    }

    /**
     * Hides the ad entry when there is no ad DTO or the page callback is marked released;
     * otherwise it shows it. For any non-null DTO it fills both title lines, coloring the second
     * by night mode, and stores the DTO as the view tag for the click handler, even when the entry
     * stays hidden.
     */
    private void bindAdView(ProtocolData.AdmobAdDto20018 adDto20018) {
        BookPage p = payInfoListener;
        boolean released = p != null && p.callback != null && p.callback.released;
        watchAdView.setVisibility((adDto20018 == null || released) ? View.GONE : View.VISIBLE);
        if (adDto20018 != null) {
            adTitle.setText(adDto20018.titleFirstLine);
            boolean isNightMode = AppSettings.getInstance()
                    .isNightMode();
            adQuantity.setText(TextSpanUtils.applyColor(watchAdView.getContext(), adDto20018.titleSecondLine, Color.parseColor(isNightMode ? "#eb66a2" : "#b34979")));
            watchAdView.setTag(R.id.style_click_wrap_data, adDto20018);
        }
    }

    private void bindBuySpeed(ProtocolData.BuyResponse response) {
        updateSpeedInfo(response.speedDescription, response.speedDetailedDescription);
    }

    /**
     * Opens the purchase info on a hosting TextViewerActivity with the current bookInfo, passing
     * flag 3 when the info has an href and 2 otherwise; any other host is ignored.
     */
    final void openWmlInfo(ProtocolData.MulityWMLInfo wmlInfo) {
        BookChapterInfo callback = bookInfo;
        int flag = 2;

        if (!StringUtil.isEmpty(wmlInfo.href)) {
            flag = 3;
        }
        Activity activity = ActivityUtils.getActivity(this);

        if (activity instanceof TextViewerActivity) {
            ((TextViewerActivity) activity).showWmlInfo(wmlInfo, callback, flag);
        }
    }

    /**
     * Stores the inverse of the check selection as the user data flag, then, only inside a
     * ViewerActivity, notifies with 0x10 plus the dispense flags, adding 0x20 for auto-unlock.
     * Example: no tag and autoUnlock true give 0x10 | 2 | 0x20 = 50.
     */
    private void onRechargeSuccess(boolean autoUnlock) {
        AppUtil.setUserDataFlag(!checkImage.isSelected());
        Activity activity = ActivityUtils.getActivity(getContext());
        if (null == activity || !(activity instanceof ViewerActivity)) {
            return;
        }

        int code = 0x10 | getDispenseFlags();

        if (autoUnlock) {
            code |= 0x20;
        }

        BookReadReceiver.notifyReadState(false, code);
    }

    /**
     * Coupon unlock path: the same as the unlock button but without the 64 bit.
     */
    private void unlockDefault() {
        buyChapter(0);
    }

    /**
     * Skips the user data flag update when unlockHint carries the VIP-speed marker, logs the buy
     * event and notifies with the caller's bits plus the dispense flags. Example: the unlock
     * button passes 64, giving 64 | 2 = 66, or 74 with the VIP marker.
     */
    private void buyChapter(int flags) {
        boolean result = false;

        if (unlockHint != null && unlockHint.getTag(R.id.style_click_wrap_data) != null) {
            String str = unlockHint.getTag(R.id.style_click_wrap_data).toString();

            result = PayInfoView.unlockVipSpeedKey.equalsIgnoreCase(str);
        }


        if (!result) {
            AppUtil.setUserDataFlag(!checkImage.isSelected());
        }

        AnalyticsSdk.getAnalytics().onEvent(getContext(), "single_chapter_buy", null);
        BookReadReceiver.notifyReadState(false, flags | getDispenseFlags());
    }


    @Override
    public void refreshChildren() {
        setColor();
    }

    @Override
    public View[] getChildViews() {
        return ViewArrayUtil.getViews(this);
    }

    /**
     * Binds child views, click handlers and the three controllers; setColor, bindData and the
     * click paths rely on this having run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext();
        unlockButton = (TextView) findViewById(R.id.unlock);
        couponUnlockButton = (TextView) findViewById(R.id.coupon_unlock);
        unlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logClick(50040000L);
                buyChapter(64);
            }
        });

        couponUnlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockDefault();
            }
        });

        balanceTitle = (TextView) findViewById(R.id.title_balance);
        balanceDivider = findViewById(R.id.divider_balance);
        checkHint = (TextView) findViewById(R.id.check_hint);
        checkPanel = findViewById(R.id.panel_check_hint);
        checkImage = findViewById(R.id.img_check_hint);
        checkPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logClick(50190000L);
                // The toggled state goes into the static autoSelectCheck, so later bindData calls
                // keep it until a chapter index changes; the page is redrawn to show it.
                checkImage.setSelected(!checkImage.isSelected());
                autoSelectCheck = checkImage.isSelected();
                payInfoListener.requestRedraw();
            }
        });

        // UnlockChapterListener routes unlock actions back into openWmlInfo, openAction and
        // refreshShop.
        unlockController = new UnlockController(this, new UnlockChapterListener(this));
        rechargeController = new RechargePanel(this, new RechargePanel.PayActions() {
            @Override
            public void recycle() {
                PayInfoView.this.refreshShop();
            }

            @Override
            public String getOptionsUrl() {
                // The bookid parameter is added only when bookInfo has a non-empty id.
                String action = "ndaction:rechargecoin(pickchannel=1)";
                if (bookInfo != null && !TextUtils.isEmpty(bookInfo.bookId)) {
                    action = "ndaction:rechargecoin(pickchannel=1&bookid=" + bookInfo.bookId + ")";
                }
                return action;
            }

            @Override
            public void executeNdAction(String action) {
                // Registers the listener without auto-unlock first; openAction registers again
                // with auto-unlock when the action is an http URL.
                PayInfoView.this.startRecharge();
                PayInfoView.this.openAction(action);
                AnalyticsSdk.getAnalytics().logEvent("ClickNewRechargeItem");
            }
        });

        shopController = new ShopController(PayInfoView.this, new ShopController.ShopListener() {
            @Override
            public void onRefresh() {
                refreshShop();
            }

            @Override
            public void onItemClick(View view, ProtocolData.ChargeItem_3707 payItem, ProtocolData.ThirdPayInfo thirdPayInfo, String scene) {
                AnalyticsSdk.getAnalytics().logEvent("ClickNewRechargeItem");
                new Analytics2.Builder("Click")
                        .setCode("90030004")
                        .setPrice(String.valueOf((int) payItem.price))
                        .setItemCode(String.valueOf(payItem.code))
                        .setCount("1")
                        .send();
                // Items with a third-party payment URL pay through ShopPayUtils directly and
                // register the listener with auto-unlock; the rest become nd actions run by
                // openAction.
                if (thirdPayInfo != null && !StringUtil.isEmpty(thirdPayInfo.thirdPaymentUrl)) {
                    waitForRechargeSuccess(true);
                    ShopPayUtils.payItem(ActivityUtils.getActivity(view), payItem, thirdPayInfo.thirdPaymentUrl, thirdPayInfo.pmId);
                } else {
                    startRecharge();
                    String action = ShopPayUtils.buildItemNdAction(payItem, scene);
                    openAction(action);
                }
            }

            @Override
            public void onBonusClick(View view, ProtocolData.ChargeBonus bonus, ProtocolData.ThirdPayInfo thirdPayInfo, String scene) {
                AnalyticsSdk.getAnalytics().logEvent("ClickNewRechargeItem");
                new Analytics2.Builder("Click")
                        .setCode("90030004")
                        .setPrice(String.valueOf((int) bonus.price))
                        .setItemCode(String.valueOf(bonus.code))
                        .setCount("1")
                        .send();
                if (thirdPayInfo != null && !StringUtil.isEmpty(thirdPayInfo.thirdPaymentUrl)) {
                    waitForRechargeSuccess(true);
                    ShopPayUtils.payBonus(ActivityUtils.getActivity(view), bonus, thirdPayInfo.thirdPaymentUrl, thirdPayInfo.pmId);
                } else {
                    startRecharge();
                    String action = ShopPayUtils.buildBonusNdAction(bonus, scene);
                    openAction(action);
                }
            }

            @Override
            public void onCoinShopClick(View view) {
                // Registers the recharge listener before opening CoinShopActivity, passing the
                // book id when one is bound.
                startRecharge();
                Intent intent = new Intent(view.getContext(), CoinShopActivity.class);
                if (bookInfo != null) {
                    intent.putExtra(CoinShopActivity.EXTRA_BOOK_ID, bookInfo.bookId);
                }
                Activity activity = ActivityUtils.getActivity(view);
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });

        msgUnlock = (TextView) findViewById(R.id.msg_unlock);
        vipPanel = findViewById(R.id.panel_vip);
        vipText = (TextView) findViewById(R.id.vip_text);
        vipTip = (ImageView) findViewById(R.id.vip_tip);

        watchAdView = findViewById(R.id.watch_ad);
        adTitle = (TextView) findViewById(R.id.ad_title);
        adQuantity = (TextView) findViewById(R.id.ad_quantity);

        coinsText = (TextView) findViewById(R.id.coins);
        giftsText = (TextView) findViewById(R.id.gifts);
        unlockHint = (TextView) findViewById(R.id.unlock_hint);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        watchAdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeated clicks on the same view within 1000 ms.
                if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                    return;
                }
                // The DTO stored by bindAdView; nothing happens when no ad was bound.
                ProtocolData.AdmobAdDto20018 admobAdNew = (ProtocolData.AdmobAdDto20018) v.getTag(R.id.style_click_wrap_data);
                if (admobAdNew == null) {
                    return;
                }
                final List<AdvertiseLoader.AdvertiseUnit> units = AdvertiseConverter.convertAdmobDto20018(admobAdNew);

                if (units != null && units.size() > 0) {
                    if (!AppUtil.isDeviceBlacklisted()) {
                        return;
                    }
                    Activity activity = ActivityUtils.getActivity(watchAdView);

                    final WaitingDialog dialog = new WaitingDialog(activity);
                    // The waiting dialog gives up after 10000 ms, that is 10 s.
                    dialog.setTimeout(10000L);
                    dialog.setMessage(0, R.string.hint_loading);
                    // In debug mode the reward is reported at once as an AdMob native ad, without
                    // waiting for an ad to be watched.
                    if (RemoteConfig.getInstance().isDebug()) {
                        reportAdReward(AdPlatform.ADMOB, AdFormat.NATIVE, "", admobAdNew.unitID, admobAdNew);
                    }


                    // Loads the ad into the parent of the ad entry; the listener dismisses the
                    // waiting dialog on error or configuration and reports the reward when the SDK
                    // grants it.
                    AdvertiseLoader.requestAdvertise((ViewGroup) watchAdView.getParent(),
                            units,
                            null,
                            0,
                            new AdvertiseFullListener() {
                                @Override
                                public void onAdvertiseSkipped(AdPlatform platform, AdFormat format, String appID, String adUnitId) {
                                }

                                @Override
                                public void onError(AdvertiseError errorCode) {
                                    dialog.dismiss();
                                    ToastUtil.show(ResourceUtil.getString(R.string.fail_to_reward_vedio) + ":" + errorCode.errorMessage);
                                }

                                @Override
                                public void onConfigured(AdPlatform platform, AdFormat format, String appID, String adUnitId) {
                                    dialog.dismiss();
                                    ToastUtil.show(R.string.hint_reward_vedio);
                                }

                                @Override
                                public void onAdvertiseDisplayed(AdPlatform platformName, AdFormat format, String appID, String adUnitId) {
                                }

                                @Override
                                public void onAdvertiseRewarded(AdPlatform platformName, AdFormat format, String appID, String adUnitId) {
                                    // Reports the platform, format and ids given by the SDK
                                    // together with the DTO captured at click time.
                                    reportAdReward(platformName, format, appID, adUnitId, admobAdNew);
                                }

                                @Override
                                public void onAdvertiseReady(AdvertiseBase advertiseHolder) {
                                    AdvertiseNotifier.bindAdvertise(this, advertiseHolder);
                                }

                                @Override
                                public void onAdvertiseClicked(AdPlatform platformName, AdFormat format, String appID, String adUnitId) {
                                }
                            });
                }
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the read state to be reloaded with code 1; the first argument tells
                // whether the current data is an Action_20018_Response.
                BookReadReceiver.notifyReadState(ndData instanceof ProtocolData.Action_20018_Response, 1);
            }
        });

        if (null != vipTip) {
            vipTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.style_click_wrap_data);
                    // Shows the VIP detail text that updateSpeedInfo stored as the tip's tag.
                    new SneakPreviewDialog(v.getContext(), AppSettings.getInstance().isNightMode(), (String) obj).show();
                }
            });
        }
    }

    /**
     * Relies on shopController, which exists only after onFinishInflate.
     */
    public boolean isShopVisible() {
        return shopController.isVisible();
    }

    public void setPayInfoListener(PayInfoPage listener) {
        this.payInfoListener = listener;
    }

    /**
     * Releases the shop controller and refreshes the recharge panel, each only when it was
     * created.
     */
    public void release(ViewGroup pageView) {
        if (shopController != null) {
            shopController.release();
        }
        if (rechargeController != null) {
            rechargeController.refresh();
        }
    }

    /**
     * Throwables from the framework's accessibility dispatch are logged instead of propagated, so
     * they do not crash the view.
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        try {
            super.sendAccessibilityEventUnchecked(event);
        } catch (Throwable e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Owning page, set through setPayInfoListener; used for redraws and for the released check in
     * bindAdView.
     */
    private PayInfoPage payInfoListener;
    /**
     * Last response given to bindData; the refresh button reads its type.
     */
    private BaseNdData ndData;
    /**
     * Chapter bound by bindData; supplies book and chapter ids to ad reports, recharge actions and
     * openWmlInfo.
     */
    public BookChapterInfo bookInfo;
    TextView msgUnlock;

    /**
     * Repaints every child for the current night mode and reader text color; derived colors use
     * that text color at 38% or 60% alpha. Needs the views from onFinishInflate.
     */
    @MainThread
    public void setColor() {
        final Context context = getContext();
        boolean isNightMode = AppSettings.getInstance().isNightMode();

        Drawable drawable;
        drawable = DrawableFactory.createGradient(context, new int[]{Color.parseColor(isNightMode ? "#7584e9" : "#384070"), Color.parseColor(isNightMode ? "#72a4f5" : "#3b507d")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, AppUtil.dpToPxFrame(20));
        ViewCompat.setBackground(unlockButton, drawable);
        unlockButton.setTextColor(isNightMode ? Color.WHITE : Color.parseColor("#8f9094"));
        ViewCompat.setBackground(couponUnlockButton, DrawableFactory.createRounded(context, 0, Color.parseColor(isNightMode ? "#f8e4ce" : "#4df8e4ce"),
                AppUtil.dpToPxFrame(1), AppUtil.dpToPxFrame(19)));
        couponUnlockButton.setTextColor(Color.parseColor(isNightMode ? "#d98f45" : "#a25b14"));

        ThemeUtils.applyTheme(this, !isNightMode);

        int btnColor = AppSettings.getInstance().getTextColor();

        checkHint.setTextColor(ColorUtils.withAlpha(btnColor, 0.38f));

        if (vipPanel != null) {
            drawable = DrawableFactory.createRounded(context, ColorUtils.withAlpha(isNightMode ? Color.BLACK : Color.WHITE, 0.05f), 0, 0, AppUtil.dpToPxFrame(12));
            ViewCompat.setBackground(vipPanel, drawable);

            drawable = getStyledDrawable(ColorUtils.withAlpha(btnColor, 0.6f), R.drawable.icon_svip_discribe);
            vipTip.setImageDrawable(drawable);

            vipText.setTextColor(ColorUtils.withAlpha(btnColor, 0.6f));
        }

        // The message takes a fixed warning color only when bindData tagged msgUnlock with the
        // new-user marker; otherwise it uses the text color.
        int msgColor = btnColor;
        if (msgUnlock.getTag(R.id.style_click_wrap_data) != null) {
            String str = msgUnlock.getTag(R.id.style_click_wrap_data).toString();

            if (PayInfoView.dispenseNewUserKey.equalsIgnoreCase(str)) {
                msgColor = Color.parseColor("#88ff0000");
            }
        }

        msgUnlock.setTextColor(msgColor);
        int hintColor = ColorUtils.withAlpha(btnColor, 0.6f);
        unlockHint.setTextColor(hintColor);
        Drawable dLeft = ResourceUtil.getDrawable(hintColor, R.drawable.unlock_hint_left);
        Drawable dRight = ResourceUtil.getDrawable(hintColor, R.drawable.unlock_hint_right);
        unlockHint.setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);

        drawable = getStyledDrawable(ColorUtils.withAlpha(btnColor, 0.6f), R.drawable.icon_refresh_pay_2);
        refreshButton.setImageDrawable(drawable);

        drawable = DrawableFactory.createGradient(context, new int[]{Color.parseColor(isNightMode ? "#f7ede3" : "#b7aba3"), Color.parseColor(isNightMode ? "#f8e8d7" : "#bbaa98")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, AppUtil.dpToPxFrame(24));
        ViewCompat.setBackground(watchAdView, drawable);

        balanceTitle.setTextColor(ColorUtils.withAlpha(btnColor, 0.6F));
        balanceDivider.setBackgroundColor(ColorUtils.withAlpha(btnColor, 0.6F));
        coinsText.setTextColor(btnColor);
        giftsText.setTextColor(btnColor);
        // Controller themes are reapplied only on a day/night switch; since nightModeApplied
        // starts false, a first pass in day mode does not call them.
        if (nightModeApplied != isNightMode) {
            unlockController.applyTheme();
            rechargeController.refreshTheme();
            shopController.applyTheme();
        }

        nightModeApplied = isNightMode;
    }

    /**
     * Reads fields from whichever response type arrives; anything that is not an
     * Action_20018_Response is cast to BuyResponse, so other types throw ClassCastException.
     */
    public void bindData(BaseNdData data, long timeOut, BookChapterInfo chapterInfo) {
        ndData = data;
        this.bookInfo = chapterInfo;
        // Clears a new-user marker left by an earlier binding, so setColor does not keep the
        // warning color.
        msgUnlock.setTag(R.id.style_click_wrap_data, null);

        boolean unlockButtonVisibility = false;
        boolean showCheckPanel = false;
        ProtocolData.Response_20002_AmountNotEnough RechargeData = null;
        int coins = 0;
        int gifts = 0;
        String msg = "";
        String howToGetCoins = "";
        List<ProtocolData.MulityWMLInfo> aniData = null;
        String coupon = "";
        ProtocolData.AdmobAdDto20018 admobAdNew = null;
        ProtocolData.ChapterExclusivelyGiftResponse couponDto = null;
        if (ndData instanceof ProtocolData.Action_20018_Response) {
            ProtocolData.Action_20018_Response actionResponse = (ProtocolData.Action_20018_Response) ndData;
            // When the chapter is already bought, the refresh button is clicked after 500 ms to
            // reload the read state.
            if (actionResponse.hasBought) {
                ApplicationInit.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshButton != null) {
                            refreshButton.performClick();
                        }
                    }
                }, 500);
            }
            // With enough money the unlock button gets its text; otherwise the recharge data is
            // kept for the recharge panel and shop.
            if (actionResponse.isMoneyEnough) {
                coupon = ResourceUtil.getString(R.string.unlock_now);
            } else {
                RechargeData = actionResponse.forAmountNotEnough;
            }
            aniData = actionResponse.pandaMulityWMLInfoList;
            showCheckPanel = !StringUtil.isEmpty(actionResponse.speedDescription);
            bindActionSpeed(actionResponse);
            coins = actionResponse.money;
            gifts = actionResponse.giftMoney;
            msg = actionResponse.message;

            howToGetCoins = actionResponse.forAmountNotEnough == null ? "" : actionResponse.forAmountNotEnough.separator;

            couponDto = actionResponse.exclusivelyGiftResponse;
            admobAdNew = actionResponse.admobAdNew;

        } else {
            ProtocolData.BuyResponse buyResponse = (ProtocolData.BuyResponse) ndData;
            admobAdNew = buyResponse.admobAdNew;

            // Result state 10015 sets the button text and tags msgUnlock with the new-user key;
            // any other state passes forAmountNotEnough on to the recharge controllers.
            if (buyResponse.resultState == 10015) {
                coupon = ResourceUtil.getString(R.string.btn_yes_download_continue);
                msgUnlock.setTag(R.id.style_click_wrap_data, dispenseNewUserKey);
            } else {
                RechargeData = buyResponse.forAmountNotEnough;
            }
            showCheckPanel = !StringUtil.isEmpty(buyResponse.speedDescription);
            msg = buyResponse.message;
            howToGetCoins = buyResponse.forAmountNotEnough == null ? "" : buyResponse.forAmountNotEnough.separator;
            bindBuySpeed(buyResponse);
            coins = buyResponse.money;
            gifts = buyResponse.giftMoney;
            aniData = buyResponse.pandaMulityWMLInfoList;
        }

        // The unlock button shows only when a branch set its text.
        unlockButtonVisibility = !StringUtil.isEmpty(coupon);
        unlockButton.setVisibility(unlockButtonVisibility ? View.VISIBLE : View.GONE);
        if (unlockButtonVisibility) {
            unlockButton.setText(coupon);
        }

        bindAdView(admobAdNew);
        //展示优惠券
        boolean canUseBoughtCoupon = couponDto != null && couponDto.useExclusivelyGift;
        couponUnlockButton.setVisibility(canUseBoughtCoupon ? VISIBLE : GONE);
        if (canUseBoughtCoupon) {
            String couponTips = couponDto != null ? couponDto.exclusivelyGiftStr : "";
            TextSpanUtils.SpanOptions options = new TextSpanUtils.SpanOptions();
            options.alignment = 0; //设置对齐方式
            couponUnlockButton.setText(TextSpanUtils.buildSpan(couponTips, options));
        }
        coinsText.setText(String.valueOf(coins));
        giftsText.setText(String.valueOf(gifts));

        boolean msgExist = !StringUtil.isEmpty(msg);
        msgUnlock.setVisibility(msgExist ? View.VISIBLE : View.GONE);
        if (msgExist) {
            msgUnlock.setText(msg);
        }

        boolean hintExist = !StringUtil.isEmpty(howToGetCoins);
        unlockHint.setVisibility(hintExist ? View.VISIBLE : View.GONE);
        if (hintExist) {
            unlockHint.setText(howToGetCoins);
        }

        checkPanel.setVisibility(showCheckPanel ? View.GONE : View.VISIBLE);
        //默认选中自动下一章
        int chapterIndex = StorageManager2.getInstance().getInt(payChapterIndexKey, 0);
        boolean reverse = currentChapterIndex != lastSeenChapterIndex;
        if (chapterIndex != savedChapterIndex || reverse) {
            autoSelectCheck = true;
        }
        checkImage.setSelected(autoSelectCheck);
        lastSeenChapterIndex = currentChapterIndex;
        savedChapterIndex = chapterIndex;

        // Controllers get their data after the views; the shop receives newShopScreen, or null
        // when there is no recharge data.
        unlockController.bindData(unlockButtonVisibility, showCheckPanel, aniData);
        rechargeController.setData(RechargeData);
        shopController.bindData(RechargeData == null ? null : RechargeData.newShopScreen);

        // The final repaint picks up the tags set above, such as the new-user marker.
        setColor();
    }

    TextView balanceTitle;
    View balanceDivider;
}
