/*
 * Shows a chapter-end ad inside an inflated frame on a reading page, together with a remove-ads
 * strip whose text and link come from AdData. attachView requests the ad into the ad container,
 * wires the strip's click and starts the strip hidden; the loader's onConfigured callback then
 * decides whether to show it. recycle undoes both steps by disposing the ad view and detaching the
 * click listener.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.advertise.AdvertiseNotifier;
import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.text.textpanel.ReaderMargins;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.ColorHelper;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChapterAdPanel extends ViewBasedPage<FrameLayout> {

    private TextView removeAdView;

    /**
     * Carries the ad units to request and the remove-ads entry; delAdInfo is checked for null
     * wherever it is read.
     */
    public static class AdData {
        public List<AdvertiseLoader.AdvertiseUnit> ads;

        public ProtocolData.DelAdInfo delAdInfo;
    }

    private ChapterAdPanel.AdData adData;

    private View removeAdPanel;

    private FrameLayout adContainer;

    public ChapterAdPanel(Context context, StringBuffer bookBuffer, AdData ad, TypesetBase typesetBase) {
        super(context, bookBuffer, typesetBase.getWidth());

        adData = ad;

        // The children are looked up in the page's view, so the layout must hold these ids; the
        // strip gets a rounded black background at 0.65 alpha and the arrow a white-tinted icon.
        adContainer = (FrameLayout) view.findViewById(R.id.ad_container);

        removeAdView = (TextView) view.findViewById(R.id.remove_ad);

        removeAdPanel = view.findViewById(R.id.panel_remove_ad);
        Drawable removeAdPanelBgDrawable = DrawableFactory.getRoundDrawable(removeAdPanel.getContext(), ColorHelper.withAlpha(0xff000000, 0.65f), AppUtil.dpToPxFrame(3));
        ViewCompat.setBackground(removeAdPanel, removeAdPanelBgDrawable);

        ImageView arrow = view.findViewById(R.id.arrow);
        Drawable arrowIcon = ResourceUtil.getTintDrawable(Color.WHITE, R.drawable.user_more_info_arrow);
        arrow.setImageDrawable(arrowIcon);
    }

    private void updateDelAdVisibility() {
        boolean isShowDelAd = false;
        // The strip shows only when the entry exists, isShowDelAd is set and the remark is not
        // empty; each time it is shown an analytics event is sent.
        if (adData != null && adData.delAdInfo != null && adData.delAdInfo.isShowDelAd) {
            isShowDelAd = !StringUtil.isEmpty(adData.delAdInfo.delAdRemark);
        }
        removeAdPanel.setVisibility(isShowDelAd ? View.VISIBLE : View.GONE);
        if (isShowDelAd) {
            removeAdView.setText(adData.delAdInfo.delAdRemark);
            //广告_去广告_展示
            Analytics.onEvent(50290000L, new ArrayList<>());
        }
    }

    @Override
    protected int getMinTop(float availableWidth) {
        // Turn page type 0 places the panel at the very top.
        if (AppSettings.getInstance().getTurnPageType() == 0) {
            return 0;
        }

        // Example: with 355 dp as 1065 px and availableWidth 2000, the result is (2000 - 1065) / 2
        // = 467; a half that falls under 30 dp, or goes negative, is raised to 30 dp.
        int itemHeight = AppUtil.dpToPxFrame(355);
        float halfWidth = (availableWidth - itemHeight) / 2;
        int minTop = (int) halfWidth;
        return Math.max(AppUtil.dpToPxFrame(30), minTop);
    }

    @Override
    void bindView(FrameLayout v) {
        // The reader margins become the side padding and are taken off the width: a 1080 px page
        // with 48 px margins gives a 984 px frame.
        v.setPadding(ReaderMargins.leftMargin, 0, ReaderMargins.rightMargin, 0);

        int elementWidth = getWidth() - ReaderMargins.leftMargin - ReaderMargins.rightMargin;

        int elementHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Existing layout params are changed in place rather than replaced.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(elementWidth, elementHeight);
            v.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = elementWidth;
            layoutParams.height = elementHeight;
        }
    }

    @Override
    FrameLayout createView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_chapter_advertise, null);
        return (FrameLayout) inflate;
    }

    @Override
    protected boolean isVisible() {
        return true;
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);

        // The ad is requested only when isDeviceBlacklisted returns true.
        if (AppUtil.isDeviceBlacklisted()) {
            // The loader holds this listener, so the panel is reached through a weak reference; a
            // panel that has been dropped is neither kept alive nor updated.
            WeakReference<ChapterAdPanel> weakSelf = new WeakReference<>(this);
            List<AdvertiseLoader.AdvertiseUnit> advertiseUnits = adData.ads;
            AdvertiseLoader.requestAdvertise(adContainer, advertiseUnits, null, 0, new AdvertiseExtendedListener() {
                @Override
                public void onAdvertiseReady(AdvertiseBase advertise) {
                    AdvertiseNotifier.bindAdvertise(this, advertise);
                }

                @Override
                public void onAdvertiseClicked(AdPlatform operator, AdFormat format, String adCode, String ecpm) {

                }

                @Override
                public void onAdvertiseDisplayed(AdPlatform operator, AdFormat format, String adCode, String ecpm) {

                }

                @Override
                public void onError(AdvertiseError error) {

                }

                @Override
                public void onConfigured(AdPlatform operator, AdFormat format, String adCode, String ecpm) {
                    ChapterAdPanel weak = weakSelf.get();
                    if (weak != null) {
                        weak.updateDelAdVisibility();
                    }
                }
            });
        }

        removeAdView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A second click on the same view within 1000 ms is dropped; the click is tracked
                // on both paths.
                if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String delAdUrl = "";
                if (adData != null && adData.delAdInfo != null) {
                    delAdUrl = adData.delAdInfo.delAdUrl;
                }
                // A missing or empty URL leaves the click with nothing to do beyond tracking.
                if (!StringUtil.isEmpty(delAdUrl)) {
                    // 去广告
                    ActionRouter.open(v, delAdUrl);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The strip starts hidden; updateDelAdVisibility, run from onConfigured, is what can show
        // it.
        removeAdPanel.setVisibility(View.GONE);
    }

    @Override
    public void recycle() {
        super.recycle();

        // Pairs with attachView: the ad view it filled is disposed and the click listener it set
        // is removed.
        AdvertiseLoader.disposeAdView(adContainer);

        removeAdView.setOnClickListener(null);
    }

    /**
     * Shares the other panel's view instances rather than creating new ones; adData is taken from
     * the other panel.
     */
    public ChapterAdPanel(ChapterAdPanel other) {
        super(other);
        this.adData = other.adData;
        this.adContainer = other.adContainer;
        this.removeAdView = other.removeAdView;
        this.removeAdPanel = other.removeAdPanel;
    }
}
