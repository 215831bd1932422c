package pageload;

import android.app.Activity;

import app.storage.StorageUtils;

import com.tormelin.bookread.text.PreviewFileUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.download.DownloadManager;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.novelzone.NovelZoneSession;

import java.io.File;

/** Finds the text of an online book's chapter among the chapters already downloaded. */
public class PageLoader {
    /** @param resType the book's resource type; chapters of every type are looked up alike */
    public PageLoader(int resType) {
    }

    /**
     * The chapter whose index is index: from the download cache, else downloaded from its url and
     * unzipped there (as the first-chapter loader does). A charged chapter not paid for gives its
     * preview instead; null when absent.
     */
    public PageResult load(Activity activity, ChapterLoader loader, ChapterItem[] chapters, int index, boolean needPre,
                           int startNum, IDrawablePullover pullover) {
        if (chapters == null) {
            return null;
        }
        for (ChapterItem chapter : chapters) {
            if (chapter != null && chapter.getIndex() == index) {
                String path = NovelZoneSession.getCachedChapterPath(chapter);
                if (path == null && chapter.getUrl() != null) {
                    String zipPath = "/download/" + AppUtil.formatPath(chapter.getBookName()) + "/" + chapter.getChapterName() + ".zip";
                    String zip = StorageUtils.resolveFullPath(zipPath);
                    if (DownloadManager.getInstance().download(chapter.getUrl(), zip, -1).getCode() == 0) {
                        try {
                            NovelZoneSession.unzipChapterFile(chapter.getUrl(), zipPath, chapter.getChapterName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            new File(zip).delete();
                            return null;
                        }
                        new File(zip).delete();
                        path = NovelZoneSession.getCachedChapterPath(chapter);
                    }
                }
                if (path == null && chapter.isCharge()) {
                    return preview(chapter, index);
                }
                return path == null ? null : new PageResult(StorageUtils.resolveFullPath(path), index);
            }
        }
        return null;
    }

    /**
     * The preview of a locked chapter (20018): its first lines saved as &lt;chapter id&gt;.txt beside the
     * answer's cache &lt;chapter id&gt;_20018.nd, from which the reader lays out the pay panel.
     */
    private static PageResult preview(ChapterItem chapter, int index) {
        NovelZoneSession session = NovelZoneSession.getInstance();
        String bookId = session == null ? null : session.getBookId();
        String id = chapter.getChapterId();
        ProtocolData.Action_20018_Response response = PreviewFileUtil.fetchChapterPreview(bookId, id, index, bookId, id);
        if (response == null || response.resultState != BaseNdData.RESULT_SUCCSSED) {
            return null;
        }
        String lines = response.forAmountNotEnough == null ? response.message : response.forAmountNotEnough.fewLines;
        return new PageResult(PreviewFileUtil.saveChapterText(bookId, id, lines), index);
    }
}
