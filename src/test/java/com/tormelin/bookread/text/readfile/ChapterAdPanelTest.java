package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.bookread.text.textpanel.TypeSetFactory;
import com.tormelin.netprotocol.ProtocolData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The chapter-end ad panel, as the reader's page makes it, when no provider delivers an ad. */
@RunWith(RobolectricTestRunner.class)
public class ChapterAdPanelTest {

    /** One banner unit of a provider that delivers no ad here. */
    private static ChapterAdPanel.AdData bannerAd() {
        ChapterAdPanel.AdData data = new ChapterAdPanel.AdData();
        AdvertiseLoader.AdvertiseUnit unit = new AdvertiseLoader.AdvertiseUnit();
        unit.adSdkType = AdPlatform.TOUTIAO;
        unit.adType = AdFormat.BANNER;
        unit.gdsId = "tt-1";
        data.ads = Collections.singletonList(unit);
        return data;
    }

    @Test
    public void noAdDeliveredShowsNeitherAdNorRemoveAdsEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        ChapterAdPanel.AdData data = bannerAd();
        data.delAdInfo = new ProtocolData().new DelAdInfo();
        data.delAdInfo.isShowDelAd = true;
        data.delAdInfo.delAdRemark = "Remove ads";
        new ChapterAdPanel(activity, new StringBuffer(), data, TypeSetFactory.createWrapping(new Paint(), 1000, 10, false))
                .attachView(page);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, ((FrameLayout) page.findViewById(R.id.ad_container)).getChildCount());
        // The entry is revealed only once a provider has an ad configured (onConfigured).
        assertEquals(View.GONE, page.findViewById(R.id.panel_remove_ad).getVisibility());
    }

    /** A page copied for the previous page (BookPage.copyPage) keeps its ad units and attaches like the original. */
    @Test
    public void copiedPanelAttachesWithItsAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        ChapterAdPanel.AdData data = bannerAd();
        ChapterAdPanel panel = new ChapterAdPanel(activity, new StringBuffer(), data, TypeSetFactory.createWrapping(new Paint(), 1000, 10, false));
        BookPage.copyPage(panel).attachView(page);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, page.findViewById(R.id.panel_remove_ad).getVisibility());
    }
}
