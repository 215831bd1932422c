package com.tormelin.zone.novelzone;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a book's chapter catalogue from the server (protocol 1009), one page at a time.
 */
public class ChapterLoader {
    public static final int ACT_CHAPTERS = 1009;

    /** The last catalogue page of each book (by book id), whose ads the book's chapters show. */
    private static final Map<String, ProtocolData.Response_1009> catalogues = new ConcurrentHashMap<>();

    private final DataRequestManager requestManager = new DataRequestManager();
    private String bookName;
    private int pageTotal;
    private boolean finished;

    /**
     * Page page (1-based) of the catalogue, pageSize chapters long, or null when it could not be
     * loaded. Chapters are numbered through the whole book.
     */
    public ChapterItem[] fetchChapters(String sourceKey, String bookName, String bookId, int page, int pageSize) {
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        writer.append("SiteId", sourceKey);
        writer.append("pi", Math.max(1, page));
        writer.append("ps", pageSize);
        ProtocolData.Response_1009 response = requestManager.requestSync(RefreshType.ACT, ACT_CHAPTERS,
                writer.url(ACT_CHAPTERS), ProtocolData.Response_1009.class);
        if (response == null || response.resultState != BaseNdData.RESULT_SUCCSSED || response.chapterList == null) {
            return null;
        }
        if (bookId != null) {
            catalogues.put(bookId, response);
        }
        this.bookName = response.bookName != null ? response.bookName : bookName;
        pageTotal = response.pageTotal;
        finished = response.isFinished != 0;
        ArrayList<ProtocolData.Response_1009_PandaChapterInfoForBinary> list = response.chapterList;
        ChapterItem[] chapters = new ChapterItem[list.size()];
        for (int i = 0; i < chapters.length; i++) {
            ProtocolData.Response_1009_PandaChapterInfoForBinary c = list.get(i);
            chapters[i] = new ChapterItem(c.chapterId, c.itemId, c.chapterName, c.chapterUrl, c.price, c.isCharge != 0);
            chapters[i].setSourceKey(sourceKey);
            chapters[i].setBookName(this.bookName);
            chapters[i].setPageIndex(page);
            chapters[i].setIndex((Math.max(1, page) - 1) * pageSize + i);
        }
        return chapters;
    }

    /**
     * Loads page position of the catalogue (count chapters a page) into the reading session of the
     * book, so the reader has it when the book is opened; a session of another book is left alone.
     * refresh, actionUrl and from describe the push that asked and do not change the request.
     */
    public ChapterItem[] loadChapters(String bookId, String siteId, String bookName, int position, int count,
                                      boolean refresh, String actionUrl, String from) {
        ChapterItem[] chapters = fetchChapters(siteId, bookName, bookId, position, count);
        NovelZoneSession session = NovelZoneSession.getInstance();
        if (chapters != null && session != null && bookId != null && bookId.equals(session.getBookId())) {
            session.setPageTotal(pageTotal);
        }
        return chapters;
    }

    /** The last catalogue page loaded for the book, or null. */
    public static ProtocolData.Response_1009 getCatalogue(String bookId) {
        return bookId == null ? null : catalogues.get(bookId);
    }

    public String getBookName() {
        return bookName;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public boolean isFinished() {
        return finished;
    }
}
