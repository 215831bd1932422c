/*
 * Drives DataRequestManager against the local StubServer the way the app's pages load data. `page`
 * fetches a URL with cache support, `search` posts a body, and both block on a `Got` listener
 * until a callback arrives. `store` first loads the zone config (10011), then follows its first
 * tab's action URL, so the store, detail and paging tests all start from server data rather than
 * fixed URLs. SessionManager is shared static state: tearDown clears it, the missing-session test
 * relies on that, and one test sets a session itself before a request that needs one.
 */
package com.tormelin.common.data;

import com.tormelin.common.UrlUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.sessionmanage.SessionHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests through DataRequestManager as the store, detail and search pages make them (StyleLayout.requestPage,
 * FormPageLoader.loadPage), answered by the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRequestManagerTest {
    private final DataRequestManager manager = new DataRequestManager();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Without this, a session set by one test would let a later test's session-requiring
        // request succeed.
        SessionManager.setSession(null);
    }

    /** Records the first callback. */
    static class Got<T> implements DataListener<T> {
        T data;
        Integer code;

        public void onPulled(int type, T result, LoadOptions options) {
            data = result;
        }

        public void onError(int type, int resultId, LoadOptions options) {
            code = resultId;
        }

        /**
         * Polls at most 1000 rounds of 10 ms, about ten seconds, and stops as soon as either field
         * is set. Each round runs the main looper's pending tasks, so any callback posted there is
         * delivered. If nothing arrives it returns with both fields null, and callers then see
         * null data and a null code.
         */
        Got<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && data == null && code == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return this;
        }
    }

    private Response_8001 page(String url) throws Exception {
        Got<Response_8001> got = new Got<>();
        // An ACT request of type 8001 with no options and no cache path; the response is parsed
        // into Response_8001.
        manager.loadAsyncWithCache(RefreshType.ACT, 8001, UrlUtil.formatUrl(url), Response_8001.class, null, null, got, true);
        // A null code proves no error callback came; data is then the parsed page.
        assertEquals(null, got.await().code);
        return got.data;
    }

    private Response_8001 search(String keyword) throws Exception {
        // The keyword is URL-encoded before it goes into the body, so "Mara Quill" is sent as
        // "Mara+Quill"; an empty keyword gives an empty value.
        byte[] body = SyncDataUtil.buildBody(new SyncDataUtil.ContentParam("Keyword", URLEncoder.encode(keyword, "UTF-8")));
        Got<Response_8001> got = new Got<>();
        // The 5001 search request posts the body, yet its result has the same Response_8001 page
        // shape as a page load.
        manager.loadAsyncFromBytes(RefreshType.ACT, 5001, UrlUtil.formatUrl(new NetWriter().url(5001)), Response_8001.class,
                null, null, got, body);
        assertEquals(null, got.await().code);
        return got.data;
    }

    /** The store page of the first tab of the store's config (10011), as BookStoreActivity opens it. */
    private Response_8001 store() throws Exception {
        Got<ProtocolData.Response_10011> config = new Got<>();
        ZoneConfigManager.refreshZoneConfigWithSign(manager, false, config, true);
        // First frame, first tab: the href is an action string, which NdActionUrl.parse turns into
        // the URL to fetch.
        String tab = config.await().data.clientFrame.get(0).frameTabList.get(0).href;
        return page(NdActionBase.NdActionUrl.parse(tab).getUrl());
    }

    private static String href(PortalForm form, int i) {
        // Assumes item i of the form is a PortalItem_Style4; any other item type throws
        // ClassCastException.
        return NdActionBase.NdActionUrl.parse(((ProtocolData.PortalItem_Style4) form.dataItemList.get(i)).href).getUrl();
    }

    @Test
    public void storePageThenNextPageOfAForm() throws Exception {
        Response_8001 store = store();
        assertEquals(10000, store.resultState);
        assertEquals("Book Store", store.title);
        PortalForm all = store.formList.get(1);
        assertEquals("All books", all.caption);
        assertEquals(4, all.recordCount);
        assertEquals("The Lighthouse Keeper", ((ProtocolData.PortalItem_Style4) all.dataItemList.get(0)).title);

        // listButtonAction is the form's "more" action; its URL plus page parameters asks for one
        // page of the same form.
        String more = NdActionBase.NdActionUrl.parse(all.listButtonAction).getUrl();
        // With 4 records and page parameters (2, 3), page 2 holds what is left after the first 3:
        // one item.
        PortalForm page2 = page(StyleHelper.buildUrl(more, StyleHelper.buildPageParams(2, 3))).formList.get(1);
        assertEquals(2, page2.pageIndex);
        assertEquals(1, page2.dataItemList.size());
        assertEquals("The Paper Engineer", ((ProtocolData.PortalItem_Style4) page2.dataItemList.get(0)).title);
    }

    @Test
    public void bookDetailPageOfTheItemOpened() throws Exception {
        Response_8001 store = store();
        // The second item of the first form opens its detail page, whose header item carries resID
        // 1003.
        Response_8001 detail = page(href(store.formList.get(0), 1));
        assertEquals("Salt and Starlight", detail.title);
        ProtocolData.PortalItem_Style8 head = (ProtocolData.PortalItem_Style8) detail.formList.get(0).dataItemList.get(0);
        assertEquals("1003", head.resID);
        assertEquals("Salt and Starlight", head.title);

        // The server still answers for unknown book id 9999, but with resultState 10001 and an
        // error message instead of a page; the request itself reports no error code.
        Response_8001 wrong = page(new NetWriter().append("bookid", 9999).url(8001));
        assertEquals(10001, wrong.resultState);
        assertTrue(wrong.errMsg.length() > 0);
    }

    @Test
    public void searchFindsTheBooksOfTheKeyword() throws Exception {
        Response_8001 found = search("Mara Quill");
        assertEquals(10000, found.resultState);
        PortalForm result = found.formList.get(0);
        assertEquals(2, result.recordCount);
        assertEquals("The Lighthouse Keeper", ((ProtocolData.PortalItem_Style4) result.dataItemList.get(0)).title);
        assertEquals("Salt and Starlight", ((ProtocolData.PortalItem_Style4) result.dataItemList.get(1)).title);

        // An empty keyword is refused the same way.
        assertEquals(10001, search("").resultState);
    }

    @Test
    public void quickResultIsCachedAndReadBackWithoutTheServer() throws Exception {
        // A QT request needs a session (see the test below), so one is set before the first load.
        SessionManager.setSession(new UserSession());
        String path = manager.getCacheFilePath(RefreshType.QT, 3009, null, null, ProtocolData.Response_3009.class);
        // Deleting first makes the isFile check prove that this load wrote the cache.
        new File(path).delete();
        Got<ProtocolData.Response_3009> got = new Got<>();
        manager.loadAsyncWithCache(RefreshType.QT, 3009, new NetWriter().url(3009), ProtocolData.Response_3009.class,
                new LoadOptions(LoadOptions.FLAG_SAVE_CACHE_IMMEDIATELY), path, got, true);
        assertEquals(4, got.await().data.items.get(0).books.size());
        assertTrue(path, new File(path).isFile());

        // With the server stopped, the second book's name can only come from the cache file at
        // path.
        StubServer.stop();
        Got<ProtocolData.Response_3009> cached = new Got<>();
        manager.loadAsync(RefreshType.QT, 3009, ProtocolData.Response_3009.class, null, path, false, cached);
        assertEquals("Orchard of Clocks", cached.await().data.items.get(0).books.get(1).bookName);
    }

    @Test
    public void badParamsAndMissingSessionFailAtOnceUntilTheServerGivesASession() throws Exception {
        Got<ProtocolData.Response_3009> got = new Got<>();
        // An empty URL fails inside the call: it returns null and the error callback has already
        // run, so code is read without awaiting.
        assertNull(manager.loadAsyncWithCache(RefreshType.ACT, 3009, "", ProtocolData.Response_3009.class, null, null, got, true));
        assertEquals(-104, (int) got.code);
        // The same listener is used again; the missing session makes this fail at once with -103,
        // overwriting the -104.
        assertNull(manager.loadAsyncWithCache(RefreshType.QT, 3009, new NetWriter().url(3009),
                ProtocolData.Response_3009.class, null, null, got, true));
        assertEquals(-103, (int) got.code);

        // loadSession fetches a guest account from the server and makes it the current session.
        assertEquals("guest90001", new SessionHelper(null).loadSession(null, null).getAccount());
        // A fresh listener is needed, because the old one already holds a code and its await would
        // return at once.
        got = new Got<>();
        manager.loadAsyncWithCache(RefreshType.QT, 3009, new NetWriter().url(3009), ProtocolData.Response_3009.class,
                null, null, got, true);
        assertEquals("Recommended", got.await().data.items.get(0).title);
    }

    @Test
    public void serverDownGivesTransportError() throws Exception {
        StubServer.stop();
        Got<Response_8001> got = new Got<>();
        manager.loadAsyncWithCache(RefreshType.ACT, 8001, new NetWriter().append("id", "store").url(8001),
                Response_8001.class, null, null, got, true);
        // Unlike the checks above, this failure comes back only after the request is attempted, so
        // it needs await.
        assertEquals(-102, (int) got.await().code);
    }
}
