package pageload;

import android.app.Activity;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.novelzone.NovelZoneSession;

/** Finds the text of an online book's chapter among the chapters already downloaded. */
public class PageLoader {
    /** @param resType the book's resource type; chapters of every type are looked up alike */
    public PageLoader(int resType) {
    }

    /**
     * The chapter whose index is index, when its text is in the download cache and not expired;
     * null otherwise. Fetching a chapter that is not cached is the chapter loader's job.
     */
    public PageResult load(Activity activity, ChapterLoader loader, ChapterItem[] chapters, int index, boolean needPre,
                           int startNum, IDrawablePullover pullover) {
        if (chapters == null) {
            return null;
        }
        for (ChapterItem chapter : chapters) {
            if (chapter != null && chapter.getIndex() == index) {
                String path = NovelZoneSession.getCachedChapterPath(chapter);
                return path == null ? null : new PageResult(path, index);
            }
        }
        return null;
    }
}
