/*
 * Pages a search result form through FormPageLoader against the stub server. Each load waits until
 * its listener adds exactly one entry to the shared pages list, and the test then reads the page
 * and the request's updated counters. The same FormRequest object is reused, so its pageIndex
 * carries from one load to the next.
 */
package com.tormelin.zone.style;

import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.netprotocol.ProtocolData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paging a form: each load asks for the page after those loaded; an empty page moves nothing. */
@RunWith(RobolectricTestRunner.class)
public class FormPageLoaderTest {
    /**
     * One entry per callback in arrival order; a failure adds null, so it still counts as one
     * entry and the later content checks are what catch it.
     */
    private final List<ProtocolData.PortalForm> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Counts the entries before the call, waits up to 100 rounds until the count grows, then
     * asserts it grew by exactly one.
     */
    private void load(FormRequest request) throws InterruptedException {
        int before = pages.size();
        FormPageLoader.create().load(new DataRequestManager(), request, new FormPageLoader.FormPageListener() {
            @Override
            public void onPageLoaded(FormRequest r, ProtocolData.PortalForm form) {
                pages.add(form);
            }

            @Override
            public void onFailed(FormRequest r) {
                pages.add(null);
            }
        });
        for (int i = 0; i < 100 && pages.size() == before; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(before + 1, pages.size());
    }

    @Test
    public void searchResultsPageByTheKeywordTheServerKeptInTheListAction() throws Exception {
        String api = RuntimeEnvironment.getApplication().getString(R.string.api_url_head);
        FormRequest request = new FormRequest();
        // the result form's list action as the server sends it; "Quill" finds two books
        request.ndAction = "ndaction:readbyte(" + api + "?ActionID=5001&act=5001&Keyword=Quill)";
        // With page 1 taken as already loaded and a page size of 1, the first load returns the
        // second of the two books and moves pageIndex from 1 to 2.
        request.pageIndex = 1;
        request.pageSize = 1;
        load(request);
        ProtocolData.PortalForm page2 = pages.get(0);
        assertEquals(1, page2.dataItemList.size());
        assertEquals("Salt and Starlight", ((ProtocolData.PortalItem_Style4) page2.dataItemList.get(0)).title);
        assertEquals(2, request.pageIndex);

        // The next page is past the two results, so it comes back empty; pageIndex stays at 2, and
        // recordNum holds the total of 2.
        load(request);
        assertTrue(pages.get(1).dataItemList == null || pages.get(1).dataItemList.isEmpty());
        assertEquals(2, request.pageIndex);
        assertEquals(2, request.recordNum);
    }
}
