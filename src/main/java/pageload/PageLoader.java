package pageload;

import android.app.Activity;

import app.storage.StorageUtils;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.download.DownloadManager;
import com.tormelin.mainutil.tutil.AppUtil;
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
     * unzipped there (as the first-chapter loader does). Null when absent or refused (a charged
     * chapter not paid for).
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
                            return null;
                        }
                        new File(zip).delete();
                        path = NovelZoneSession.getCachedChapterPath(chapter);
                    }
                }
                return path == null ? null : new PageResult(StorageUtils.resolveFullPath(path), index);
            }
        }
        return null;
    }
}
