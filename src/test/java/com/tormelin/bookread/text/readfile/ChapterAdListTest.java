package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.PageLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import com.tormelin.mvp.endrecommend.EndRecommendJobTest;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** An online book's catalogue names its chapter-end ads; the chapter the reader opens ends in their panel, which shows no ad when none is delivered. */
@RunWith(RobolectricTestRunner.class)
public class ChapterAdListTest {
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void catalogueAdsReachTheChapterEndAndNoneIsShownWhenNoneDelivered() throws Exception {
        TextViewerActivity reader = EndRecommendJobTest.readOnline(0);
        PageLayout shown = TextReaderJobTest.waitPage(TextReaderJobTest.findDraw(reader.getWindow().getDecorView()), null);
        BookChapterInfo chapter = ReflectionHelpers.getField(reader, "chapter");
        assertEquals("Read without ads", chapter.delAdInfo.delAdRemark);

        // The chapter's page as the page loader builds it: its title block, its text, then the ad panel at its end.
        ChapterAdPanel block = (ChapterAdPanel) shown.getLines().getLast();
        FrameLayout page = new FrameLayout(reader);
        reader.addContentView(page, new ViewGroup.LayoutParams(1000, 1000));
        block.attachView(page);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, ((FrameLayout) page.findViewById(R.id.ad_container)).getChildCount());
        // the remove-ads entry waits for a configured ad, as the panel honours it
        assertEquals(View.GONE, page.findViewById(R.id.panel_remove_ad).getVisibility());
    }
}
