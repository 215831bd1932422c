/*
 * Base activity for reading a local or online book. onCreate takes the book path from state
 * retained across a configuration change, from saved state or from the launch intent, derives the
 * lower-cased extension and posts MSG_RECOGNIZE_FILE to its handler. recognizeFile resolves
 * realPath: it extracts a ZIP or RAR entry, finds a UMD temp text or opens an EPUB chapter. It
 * then scans for neighbouring files on a thread pool and posts MSG_PARSE_FILE, which calls the
 * subclass's parseBook. Chapter navigation either seeks inside a TXT by stored chapter offsets or
 * launches a new reader for the neighbouring file, entry or chapter. Progress saving is debounced
 * through MSG_SAVE_PROGRESS and written on a pool thread.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.offline.BookItem;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.compressfile.RarExtractor;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.common.ToastUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.ndaction.NdActionBase.NdActionUrl;
import com.tormelin.zone.novelzone.NovelChapter;
import com.tormelin.zone.novelzone.NovelZoneSession;
import com.tormelin.zone.push.PushManager;

import filter.ZipEntryFilter;
import app.item.DownloadTaskRecord;
import app.item.ItemData;
import page.PageResult;
import app.storage.StorageUtils;

import java.io.File;

/**
 * Subclasses supply parseBook, handleCustomMessage and createOpenParams. The navigation hooks
 * (onSeekLocation, onEndOfBook, onChapterChanged, onHeadReached, onPlaybackStop) and the gates
 * canSwitchChapter and canOpenEpubChapter have empty or always-true bodies here, so a subclass
 * overrides them to act.
 */
public abstract class ViewerActivity extends com.tormelin.TextReaderActivity {

    public static final int REQUEST_CODE_PARSE_9990 = 9990;

    public static final int REQUEST_CODE_PARSE_10000 = 10000;

    public static final int REQUEST_CODE_PARSE_10010 = 10010;

    public static final int REQUEST_CODE_PARSE_10030 = 10030;

    //Consants
    public static final int RESULT_OK_CODE = 0;

    /**
     * RESULT_CODE_MINUS_ONE, RESULT_CODE_EPUB_FAIL and RESULT_CODE_CHM_FAIL are also used as the
     * what of messages sent to errorHandler. handleErrorMessage shows a matching toast, then hides
     * the waiting view and finishes the activity.
     */
    public static final int RESULT_CODE_MINUS_ONE = -1;

    public static final int RESULT_CODE_EPUB_FAIL = -2;

    public static final int RESULT_CODE_CHM_FAIL = -3;

    public static final int RESULT_CODE_MINUS_FOUR = -4;

    public static final String KEY_BUNDLE = "bundle";

    /**
     * Static, so it is shared by every instance of every subclass. recognizeFile sets it to null
     * when an EPUB fails to open.
     */
    public static java.lang.String lastOpenedPath;

    public static final String KEY_ACTUAL_OFFSET = "actualOffset";

    public static final String KEY_PRIMEVAL_URL = "key_primeval_url";

    public static final String KEY_EPUB_DSTAT = "epub_dstat";

    public static final String KEY_BOOK_ID = "bookId";

    public static final String KEY_CHAPTER_INDEX = "chapterIndex";

    public static final String KEY_PREVIOUS_CHAPTER = "previous_chapter";

    public static final String KEY_ABSOLUTE_PATH = "absolutePath";

    public static final String KEY_NEXT_CHAPTER = "next_chapter";

    public static final String KEY_REAL_PATH = "real_path";

    public static final String KEY_ACTION = "action";

    public static final String KEY_LOCATION = "location";

    public static final String KEY_IS_LAST = "isLast";

    public static final String KEY_SECT_OFFSET = "sectOffset";

    public static final String KEY_PURCHASE_HINT = "key_purchase_hint";

    public static final String KEY_CHAPTER_NAME = "chapterName";

    public static final String KEY_END_CONTENT_LIST = "key_end_content_list";

    public static final String KEY_AUTO_SCROLL = "key_auto_scroll";

    public static final String KEY_AUTO_PLAYBOOK = "key_auto_playbook";

    public static final String KEY_AUTO_PLAYBOOK_FROM_BOOKSHOP = "key_auto_playbook_from_bookshop";

    public static final String KEY_JUMP_STATE = "key_jump_state";

    public static final int STATE_IDLE = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_LOADED = 2;

    public static final int REQUEST_CODE_UNZIP_FAIL = -1430;

    public static final int REQUEST_CODE_SETTING = 1654;

    /**
     * openSettings passes this request code whether it starts the typeface screen or the full
     * settings screen.
     */
    public static final int REQUEST_CODE_TYPEFACE = 1655;

    // 主要使用的变量
    protected java.lang.String extension = "";//文件的扩展名

    /**
     * The "from" extra. openEpubChapter forwards it to the next reader and loadPageForZone hands
     * it to every novelZone.loadPage call.
     */
    protected java.lang.String fromSource = null;

    /**
     * The extras that onCreate and initFromIntent read their fields from. After a restart this may
     * be the saved-state bundle, not the intent extras, and loadNeighbourFiles reads "fileList"
     * from it.
     */
    protected android.os.Bundle intentExtras = null;

    /**
     * When non-null, getIntent returns this instead of the platform intent. So a retained intent,
     * or one passed to initFromIntent, is what every getIntent() call in this class sees.
     */
    protected android.content.Intent currentIntent = null;

    protected java.util.ArrayList<String> filePathList = null;

    /**
     * Bundle.getInt returns 0 when the key is absent, so after onCreate or initFromIntent reads
     * extras this is 0, not -1, for a launch without "filePosition".
     */
    protected int filePosition = -1;

    protected java.lang.String compressFilePath = null;

    protected java.lang.String compressEntryPath = null;

    protected int chapterIndex = 0;

    /**
     * -1 means no stored index. recognizeFile uses that to choose plain extractEntry over
     * extractEntryAt for a ZIP entry. For EPUB it copies chapterIndex here, and addBookmark stores
     * it as the bookmark's index.
     */
    protected int storedChapterIndex = -1;

    protected NovelZoneSession novelZone;

    protected java.lang.String bookIdentity = "";

    protected java.lang.String bookId;

    /**
     * Index passed to openChmChapter when moving to the next CHM chapter. chmChapterIndex below
     * plays the same part for the previous one.
     */
    protected int fileChapterIndex = -1;

    protected int chmChapterIndex = -1;

    /**
     * Written into saved records as their progress value. loadPageForZone passes it to every page
     * load, and the value 1 with an online URL selects the zone path.
     */
    protected int zoneMode = 0;

    protected java.lang.String zoneChapterId;

    protected java.util.ArrayList<String> zoneChapterTitles = null;

    protected java.util.ArrayList<String> compressEntryIds = null;

    // 原始URL链接
    protected java.lang.String primevalUrl = null;

    /**
     * Read from the KEY_ACTUAL_OFFSET extra, with 0 when the key is absent. It is stored as the
     * bookmark count and as the saved record's errorCode.
     */
    protected int actualOffset = 0;

    protected boolean chaptersLoaded = false;

    /**
     * One cached open archive, reused while the same archive path is asked for. onCreate takes it
     * back from RetainedState after a configuration change so the archive is not reopened.
     */
    protected CompressFileCache fileCache = null;

    protected RetainedState retainedState = null;

    // EPUB相关资源
    protected com.tormelin.bookread.epub.EpubBook epubBook;

    /**
     * The file the user opened; for ZIP this is the archive itself. realPath holds the file that
     * is actually parsed: an extracted entry, a UMD temp text or an EPUB chapter file.
     */
    protected java.lang.String absolutePath;

    protected java.lang.String chapterName;

    protected boolean purchaseHint;

    protected Handler handler;

    /**
     * Set by loadNeighbourFiles on a pool thread. A null value means there is no neighbouring
     * regular file in that direction.
     */
    protected java.io.File nextFile;

    protected java.io.File prevFile;

    // ZIP,rar相关资源
    protected java.lang.String nextEntryPathName;

    protected java.lang.String prevEntryPathName;

    /**
     * Ordered paths of sibling files, or ordered entry names of the archive. It comes from the
     * "fileList" extra or is built by loadNeighbourFiles.
     */
    protected java.util.ArrayList<String> fileList;

    protected java.util.ArrayList<String> epubTitleList;

    protected java.lang.String realPath;

    protected java.lang.String nextChapterName;

    protected java.lang.String prevChapterName;

    /**
     * Round-tripped through RetainedState. onCreate fills this from isFlagTwo and retainedFlagTwo
     * from isFlagThree, and onRetainCustomNonConfigurationInstance passes them back in the flagTwo
     * and flagThree positions, so both values survive a rotation unchanged.
     */
    protected boolean retainedFlagOne = false;

    protected boolean retainedFlagTwo = false;

    /**
     * Created at the end of onCreate after the first messages are posted. It stays null when
     * onCreate returns early for lack of a path.
     */
    protected java.util.concurrent.atomic.AtomicBoolean parseFinished;

    // 主线程异常处理
    private ErrorHandler errorHandler = new ErrorHandler(this);

    /**
     * handleParseMessage handles MSG_PARSE_FILE, MSG_RECOGNIZE_FILE, MSG_PARSE_BOOK and
     * MSG_SAVE_PROGRESS itself. Every other what goes to the subclass's handleCustomMessage,
     * including MSG_DELAYED_LOAD, which is posted 700 ms after start.
     */
    public static final int MSG_PARSE_FILE = 1;
    public static final int MSG_RECOGNIZE_FILE = 2;
    public static final int MSG_SHOW_WAITING = 3;
    public static final int MSG_DELAYED_LOAD = 4;
    public static final int MSG_ERROR_FINISH = 5;
    public static final int MSG_PARSE_BOOK = 6;
    public static final int MSG_SAVE_PROGRESS = 8;

    /**
     * loadPageForZone reads the PAGE_INDEX_FIRST and JUMP_* values as its adjust argument:
     * JUMP_PREVIOUS and JUMP_PREVIOUS_THREE load pageIndex - 1, PAGE_INDEX_FIRST loads pageIndex,
     * and JUMP_NEXT_TWO loads pageIndex + 1.
     */
    public static final int PAGE_OFFSET_LIMIT = 100000;
    public static final int PAGE_INDEX_FIRST = 0;
    public static final int PAGE_INDEX_SECOND = 1;
    public static final int PAGE_INDEX_THIRD = 2;
    public static final int PAGE_INDEX_FOURTH = 3;
    public static final int PAGE_INDEX_FIFTH = 4;
    public static final int JUMP_PREVIOUS = -1;
    public static final int JUMP_NEXT_TWO = -2;
    public static final int JUMP_PREVIOUS_THREE = -3;

    /**
     * If the value is an NdActionUrl, its inner URL is unwrapped first. The string is then split
     * on '&' and the rest of the first part whose key matches "restype=" in any case is returned,
     * with the value's case kept: "a=1&resType=3" gives "3". Null, empty or no match gives "".
     */
    protected String getResType(String from) {
        if (from != null && !from.equals("")) {
            NdActionUrl url = NdActionUrl.parse(from);
            if (url != null) {
                from = url.getUrl();
            }
            String[] strs = from.split("&");
            for (int i = 0; i < strs.length; i++) {
                String s = strs[i];
                if (s.toLowerCase().startsWith("restype=")) {
                    s = s.substring(8);
                    return s;
                }
            }
        }
        return "";
    }

    /**
     * Works like getResType but for the "bookid=" key: "bookid=12&x=1" gives "12". The second
     * emptiness check covers an unwrapped URL that turns out empty. It is static so
     * applyOpenParams can call it from its pool thread.
     */
    protected static String extractBookId(String bookIdentity) {
        if (bookIdentity != null && !bookIdentity.equals("")) {
            NdActionUrl ndActionUrl = NdActionUrl.parse(bookIdentity);
            if (ndActionUrl != null) {
                bookIdentity = ndActionUrl.getUrl();
            }
            if (android.text.TextUtils.isEmpty(bookIdentity)) {
                return "";
            }
            String[] strs = bookIdentity.split("&");
            for (int i = 0; i < strs.length; i++) {
                String s = strs[i];
                if (s.toLowerCase().startsWith("bookid=")) {
                    s = s.substring(7);
                    return s;
                }
            }
        }
        return "";
    }

    /**
     * Reads the primeval URL through getIntent, so a retained or replaced intent is what gets
     * checked. The match is case-insensitive on either online read marker or online listen marker.
     */
    protected boolean isOnlineUrl() {
        android.content.Intent intent = getIntent();
        java.lang.String url = intent.getStringExtra(KEY_PRIMEVAL_URL);
        return (url != null && (url.toLowerCase().contains("ndaction:readonline") || url.toLowerCase().contains("ndaction:listenonline")));
    }

    /**
     * True when there is no session as well as when the session reports itself finished.
     */
    protected boolean isNovelZoneEnded() {
        return novelZone == null || (novelZone != null && novelZone.isFinished());
    }

    /**
     * TXT files with no URL, paths with an HTML suffix and read mode 1 all give false first.
     * Otherwise it is true only when the extension is none of chm, zip, epub, rar or umd and no
     * primeval URL is present. An example is a file with another text suffix opened locally.
     */
    protected boolean isPlainLocalBook() {
        java.lang.String url = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
        if ((android.text.TextUtils.isEmpty(url) && isExtension(".txt")) || isInSuffixList(absolutePath, R.array.fileEndingHTML)) {
            return false;
        }
        if (settingContent.getReadMode() == 1) {
            return false;
        }
        return !isExtension(".chm") && !isExtension(".zip") && !isExtension(".epub") && !isExtension(".rar") && !isExtension(".umd") && android.text.TextUtils.isEmpty(getIntent().getStringExtra(KEY_PRIMEVAL_URL));
    }

    /**
     * Suffix test against a resource array of endings. isExtension, by contrast, compares the
     * whole lower-cased extension, dot included, to one string.
     */
    protected boolean isFileType(int resources) {
        return isInSuffixList(extension, resources);
    }

    public boolean isExtension(String ext) {
        return extension.equals(ext);
    }

    protected boolean isInSuffixList(java.lang.String targetString, int resources) {
        return com.tormelin.mainutil.tutil.AppUtil.endsWithAnyResource(targetString, resources);
    }

    /**
     * Case-sensitive, unlike extension, which is lower-cased when it is derived.
     */
    protected boolean endsWithSuffix(java.lang.String targetString, java.lang.String suffex) {
        return targetString.endsWith(suffex);
    }

    /**
     * 跳转到下一章
     */
    protected boolean openNextChapter(final boolean autoScroll, final int jumpState) {
        // Queues a debounced progress save first, so the position being left is recorded 800 ms
        // later, even when this method ends by launching another reader.
        scheduleAutoSave();
        // For TXT, stored chapter marks allow seeking inside the same file instead of switching
        // files. Each row of the chapter table becomes an ItemData, with column 2 (the chapter's
        // offset) kept as lastModified, and only that offset is used below.
        if (isExtension(".txt")) {
            android.database.Cursor cursor = null;
            java.util.ArrayList<ItemData> list = new java.util.ArrayList<ItemData>();
            try {
                cursor = com.tormelin.database.DatabaseManager.getChapterDb().queryChapters(absolutePath);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ItemData item = new ItemData();
                        item.setAuthor(cursor.getString(0));
                        item.setSummary(cursor.getString(4));
                        item.setLabel(cursor.getString(1));
                        item.setLastModified(cursor.getLong(2));
                        item.setScore(cursor.getInt(5));
                        list.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (java.lang.Exception e2) {
                com.tormelin.changdulib.util.LogUtil.logError(e2);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The newest reading record's column 2 is taken as the current offset. It stays -1
            // when there is no record.
            if (list.size() > 0) {
                long latestOffset = -1;
                cursor = null;
                try {
                    cursor = com.tormelin.database.DatabaseManager.getBookRecordDb().queryLatestRecord(absolutePath);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        latestOffset = cursor.getLong(2);
                    }
                } catch (Exception e2) {
                    com.tormelin.changdulib.util.LogUtil.logError(e2);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Picks the first listed chapter whose offset is past the current one. With
                // offsets [0, 500, 1200] and a current offset of 600, this gives 1200 and seeks
                // there. At 1200 nothing is larger, so the value stays 0.
                long nextLastModified = 0;
                for (int i = 0, len = list.size(); i < len; i++) {
                    ItemData item = list.get(i);
                    if (item.getLastModified() <= latestOffset) {
                        continue;
                    }
                    nextLastModified = item.getLastModified();
                    break;
                }
                // Only a positive offset counts, so a target at offset 0, or none at all, falls
                // through to moving to another file.
                if (nextLastModified > 0) {
                    onSeekLocation(nextLastModified);
                    return true;
                }
            }
        }
        // The end is reached when there is neither a next regular file nor a next entry name. The
        // toast comes before the onEndOfBook hook runs.
        if ((nextFile == null || nextFile != null && !nextFile.isFile()) && nextEntryPathName == null) {
            ToastUtil.showToast(R.string.textBrowser_label_isEnd);
            onEndOfBook();
            return false;
        }
        // The next file is added to the bookshelf before it is opened.
        if (nextFile != null) {
            com.tormelin.bookshelf.BookshelfManager.addBook(nextFile.getAbsolutePath());
        }
        //如果是ZIP文件
        if (isExtension(".zip")) {
            if (nextEntryPathName == null) {
                return false;
            }
            if (isInSuffixList(nextEntryPathName, R.array.fileEndingText)) {
                openTextChapter(absolutePath, nextEntryPathName, autoScroll, 0, jumpState);
            } else if (isInSuffixList(nextEntryPathName, R.array.fileEndingHTML)) {
                openHtmlChapter(absolutePath, nextEntryPathName, autoScroll, 0, jumpState);
            }
            finish();
        }
        //如果是EPUB文件
        else if (isExtension(".epub")) {
            // The EPUB is opened lazily here when recognizeFile did not open it already.
            if (epubBook == null) {
                epubBook = com.tormelin.bookread.epub.EpubUtil.openBook(absolutePath);
            }
            final int nextIndex = epubBook.getNextIndex(chapterIndex);
            // canOpenEpubChapter is an overridable gate. The base version returns true, so the
            // chapter opens at once. An override returning false can open it later through the
            // callback's onReady. JUMP_NEXT_TWO travels in the jumpState argument and the caller's
            // jumpState in the playbook one.
            boolean success = canOpenEpubChapter(epubBook, nextIndex, new com.tormelin.bookread.epub.EpubLoader.Callback() {

                @Override
                public void onReady() {
                    openEpubChapter(nextIndex, autoScroll, JUMP_NEXT_TWO, jumpState);
                }
            });
            if (success) {
                openEpubChapter(nextIndex, autoScroll, JUMP_NEXT_TWO, jumpState);
            }
        }
        //如果是CHM文件
        else if (isExtension(".chm")) {
            // CHM moves use fileChapterIndex. openChmChapter starts a new reader and finishes this
            // activity.
            openChmChapter(fileChapterIndex, autoScroll, JUMP_NEXT_TWO, jumpState);
        } else {
            // Reached for any other extension. nextFile can be null here only when a next entry
            // name was set.
            if (nextFile == null) {
                ToastUtil.showToast(R.string.textBrowser_label_isEnd);
                onEndOfBook();
                return false;
            }
            //如果是文件夹里面的txt
            if (isInSuffixList(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
                // The onChapterChanged hook runs before the text reader for the next sibling file
                // is launched.
                onChapterChanged();
                openTextChapter(nextFile.getAbsolutePath(), null, autoScroll, 0, jumpState);
                finish();
            } else if (isInSuffixList(nextFile.getAbsolutePath(), R.array.fileEndingHTML)) {
                openHtmlChapter(nextFile.getAbsolutePath(), null, autoScroll, 0, jumpState);
                finish();
            }
        }
        return true;
    }//end method openNextChapter

    /**
     * 跳转到前一章
     */
    protected boolean openPreviousChapter(final int playbook) {
        // The previous position is saved with the same debounce as in openNextChapter.
        scheduleAutoSave();
        // Same chapter-table and latest-record reads as in openNextChapter, used to find the
        // chapter before the current one inside the TXT.
        if (isExtension(".txt")) {
            java.util.ArrayList<ItemData> list = new java.util.ArrayList<ItemData>();
            android.database.Cursor cursor = null;
            try {
                cursor = com.tormelin.database.DatabaseManager.getChapterDb().queryChapters(absolutePath);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ItemData item = new ItemData();
                        item.setAuthor(cursor.getString(0));
                        item.setSummary(cursor.getString(4));
                        item.setLabel(cursor.getString(1));
                        item.setLastModified(cursor.getLong(2));
                        item.setScore(cursor.getInt(5));
                        list.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (java.lang.Exception e2) {
                com.tormelin.changdulib.util.LogUtil.logError(e2);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (list.size() > 0) {
                long latestOffset = -1;
                cursor = null;
                try {
                    cursor = com.tormelin.database.DatabaseManager.getBookRecordDb().queryLatestRecord(absolutePath);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        latestOffset = cursor.getLong(2);
                    }
                } catch (Exception e2) {
                    com.tormelin.changdulib.util.LogUtil.logError(e2);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // With offsets [0, 500, 1200] and a current offset of 600, the first larger offset
                // is at i = 2, so the target is list[0] = 0. At 1200 no offset is larger, the scan
                // runs out and lastCandidate (500) is used. At 0 or -1 the else branch breaks at i
                // = 0, so nextLastModified stays -1 and file navigation follows.
                long nextLastModified = -1;
                // candidate used when the whole list was scanned without a match
                long lastCandidate = -1;
                int len = list.size();
                int i = 0;
                for (; i < len; i++) {
                    ItemData item = list.get(i);
                    // The chapter at i - 1 holds the current offset and i - 2 is the one before
                    // it. Requiring i > 1 keeps i - 2 in range.
                    if (item.getLastModified() > latestOffset && i > 1) {
                        nextLastModified = list.get(i - 2).getLastModified();
                        break;
                    } else if (latestOffset > list.get(0).getLastModified()) {
                        if (latestOffset >= list.get(len - 1).getLastModified() && len > 1) {
                            lastCandidate = list.get(len - 2).getLastModified();
                        }
                    } else {
                        break;
                    }
                }
                // The candidate is used only when the loop ran to the end without breaking.
                if (i >= len) {
                    nextLastModified = lastCandidate;
                }
                // Unlike the forward case, offset 0 is a valid target here, so going back can
                // reach the start of the first chapter.
                if (nextLastModified >= 0) {
                    onSeekLocation(nextLastModified);
                    return true;
                }
            }
        }
        // With no previous file or entry, the head toast is shown and false is returned.
        if (prevFile == null && prevEntryPathName == null) {
            ToastUtil.showToast(R.string.textBrowser_label_isHead);
            return false;
        }
        if (prevFile != null) {
            com.tormelin.bookshelf.BookshelfManager.addBook(prevFile.getAbsolutePath());
        }
        // A ZIP's previous entry opens without auto-scroll and with jumpState and playbook 0,
        // after which this activity finishes.
        if (isExtension(".zip")) {
            if (prevEntryPathName == null) {
                return false;
            }
            if (isInSuffixList(prevEntryPathName, R.array.fileEndingText)) {
                openTextChapter(absolutePath, prevEntryPathName, false, 0, 0);
            } else if (isInSuffixList(prevEntryPathName, R.array.fileEndingHTML)) {
                openHtmlChapter(absolutePath, prevEntryPathName, false, 0, 0);
            }
            finish();
        }
        //如果是EPUB文件
        else if (isExtension(".epub")) {
            if (epubBook == null) {
                epubBook = com.tormelin.bookread.epub.EpubUtil.openBook(absolutePath);
            }
            final int prevIndex = epubBook.getPrevIndex(chapterIndex);
            // Same gate as in openNextChapter. Here the playbook argument travels in the jumpState
            // position and playbook itself is 0.
            boolean success = canOpenEpubChapter(epubBook, prevIndex, new com.tormelin.bookread.epub.EpubLoader.Callback() {

                @Override
                public void onReady() {
                    openEpubChapter(prevIndex, false, playbook, 0);
                }
            });
            if (success) {
                openEpubChapter(prevIndex, false, playbook, 0);
            }
        }
        //如果是CHM文件
        else if (isExtension(".chm")) {
            // CHM moves back using chmChapterIndex.
            openChmChapter(chmChapterIndex, false, playbook, 0);
        } else if (isInSuffixList(prevFile.getAbsolutePath(), R.array.fileEndingText)) {
            // For a previous sibling text file, the hook runs and a toast is shown before
            // launching. No finish() follows in this branch or the HTML one.
            onChapterChanged();
            ToastUtil.showToastText(getString(R.string.file_head_to_pre));
            openTextChapter(prevFile.getAbsolutePath(), null, false, 0, 0);
        } else if (isInSuffixList(prevFile.getAbsolutePath(), R.array.fileEndingHTML)) {
            openHtmlChapter(prevFile.getAbsolutePath(), null, false, 0, 0);
        } else {
            return false;
        }
        return true;
    }//end method openPreviousChapter

    /**
     * Base answer is always true; a subclass can override it to refuse a chapter switch.
     */
    protected boolean canSwitchChapter() {
        return true;
    }

    protected boolean canOpenEpubChapter(com.tormelin.bookread.epub.EpubBook epubBook, int chapterIndex, com.tormelin.bookread.epub.EpubLoader.Callback callback) {
        return true;
    }

    /**
     * Re-reads state from args. args becomes currentIntent, so getIntent() and its extras now come
     * from it. It requires handler to exist, and onCreate creates handler only when it finds a
     * path.
     */
    public void initFromIntent(android.os.Bundle savedInstanceState, android.content.Intent args) {
        currentIntent = args;
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            absolutePath = intentExtras.getString(KEY_ABSOLUTE_PATH);
            realPath = absolutePath;
            chapterName = intentExtras.getString(KEY_CHAPTER_NAME);
            purchaseHint = intentExtras.getBoolean(KEY_PURCHASE_HINT);
            // On devices whose Build.MODEL equals this string, the list extras are not read here
            // and keep their earlier values.
            if (!"SM-N7507".equalsIgnoreCase(android.os.Build.MODEL)) {
                filePathList = intentExtras.getStringArrayList("filePathList");
                compressFilePath = intentExtras.getString("compressFileAbsolutePath");
                compressEntryIds = intentExtras.getStringArrayList("compressEntryIdList");
            }
            // Missing int keys read as 0.
            filePosition = intentExtras.getInt("filePosition");
            primevalUrl = intentExtras.getString(KEY_PRIMEVAL_URL);
            fromSource = intentExtras.getString("from");
            actualOffset = intentExtras.getInt(KEY_ACTUAL_OFFSET);
        }
        // Fallback when no path extra exists: the path of the intent's data URI.
        if (absolutePath == null && getIntent().getData() != null) {
            absolutePath = getIntent().getData().getPath();
            realPath = absolutePath;
        }
        if (!android.text.TextUtils.isEmpty(absolutePath)) {
            // The extension runs from the last dot to the end, lower-cased: "/sd/Book.TXT" gives
            // ".txt". With no dot, the earlier value is kept, which is "" at first. A dot in a
            // directory name with none in the file name gives a longer tail, such as "/a.b/file"
            // giving ".b/file".
            int dotIndex = absolutePath.lastIndexOf('.');
            extension = dotIndex >= 0 ? absolutePath.toLowerCase().substring(dotIndex) : extension;
        }
        // MSG_DELAYED_LOAD goes to the subclass 700 ms later. MSG_RECOGNIZE_FILE is queued at
        // once, so it runs first on the handler's looper.
        handler.sendMessageDelayed(android.os.Message.obtain(handler, MSG_DELAYED_LOAD, 0), 700);
        handler.sendEmptyMessage(MSG_RECOGNIZE_FILE);
    }

    // end method initFromIntent

    protected void openChmChapter(final int chapterIndexTemp, final boolean autoScroll, final int jumpState, final int playbook) {
        // The new reader gets the same CHM path, section offset 0, the given chapter index and
        // "filebrowser" as its source. This activity then finishes.
        android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString(KEY_ABSOLUTE_PATH, absolutePath);
        bundle.putInt(KEY_SECT_OFFSET, 0);
        bundle.putInt(KEY_CHAPTER_INDEX, chapterIndexTemp);
        bundle.putBoolean(KEY_AUTO_SCROLL, autoScroll);
        bundle.putInt(KEY_AUTO_PLAYBOOK, playbook);
        bundle.putInt(KEY_JUMP_STATE, jumpState);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected void openRarEntry(final boolean autoScroll, final int jumpState, final int playbook) {
        // Without an archive path there is nothing to open; the method returns before hideWaiting.
        if (compressFilePath == null) {
            return;
        }
        if (compressEntryPath != null) {
            // For a ".zip" archive the chapter name is the part after the last '/', so
            // "dir/ch1.txt" becomes "ch1.txt". For other archives it is the whole entry path.
            if (compressFilePath.endsWith(".zip")) {
                chapterName = compressEntryPath.substring(compressEntryPath.lastIndexOf("/") + 1);
            } else
                chapterName = compressEntryPath;
            if (isInSuffixList(compressEntryPath, R.array.fileEndingText)) {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean(KEY_AUTO_SCROLL, autoScroll);
                bundle.putInt(KEY_AUTO_PLAYBOOK, playbook);
                bundle.putInt(KEY_JUMP_STATE, jumpState);
                bundle.putString(KEY_ABSOLUTE_PATH, compressFilePath);
                bundle.putString(KEY_CHAPTER_NAME, chapterName);
                android.database.Cursor cursor = null;
                boolean needJumpToLastPosition = false;
                // The saved position is restored only for a manual open: no playback and no
                // auto-scroll. The record for archive plus chapter supplies location (column 2)
                // and section offset (column 3), and withAutoJump(true) tells the launched reader
                // to go there.
                if (playbook == 0 && !autoScroll && chapterName != null) {
                    cursor = com.tormelin.database.DatabaseManager.getBookRecordDb().queryRecordByChapter(compressFilePath, chapterName);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong(KEY_LOCATION, cursor.getLong(2));
                        bundle.putInt(KEY_SECT_OFFSET, cursor.getInt(3));
                        needJumpToLastPosition = true;
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                // List extras are skipped on that device model, as in initFromIntent.
                if (!"SM-N7507".equalsIgnoreCase(android.os.Build.MODEL)) {
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                }
                bundle.putInt("filePosition", filePosition);
                bundle.putString("compressFileAbsolutePath", compressFilePath);
                bundle.putInt("chapterIndex", chapterIndex);
                android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).withAutoJump(needJumpToLastPosition).build();
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            } else if (isInSuffixList(compressEntryPath, R.array.fileEndingHTML) && !"SM-N7507".equalsIgnoreCase(android.os.Build.MODEL)) {
                android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean(KEY_AUTO_SCROLL, autoScroll);
                bundle.putInt(KEY_AUTO_PLAYBOOK, playbook);
                bundle.putInt(KEY_JUMP_STATE, jumpState);
                bundle.putString(KEY_ABSOLUTE_PATH, compressFilePath);
                bundle.putString(KEY_CHAPTER_NAME, chapterName);
                if (chapterName != null) {
                    try {
                        com.tormelin.database.DatabaseManager.getBookRecordDb().insertRecord(compressFilePath, "", 0L, 0, 0L, 0, 0, chapterName);
                    } catch (Exception e) {
                        com.tormelin.changdulib.util.LogUtil.logError(e);
                    }
                }
                bundle.putStringArrayList("filePathList", filePathList);
                bundle.putInt("filePosition", filePosition);
                bundle.putString("compressFileAbsolutePath", compressFilePath);
                bundle.putStringArrayList("fileList", fileList);
                bundle.putInt("chapterIndex", chapterIndex);
                bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            } else if (isInSuffixList(compressEntryPath, R.array.fileEndingImage)) {
            }
        }
        // The waiting view is hidden in every case past the archive-path check, even when no
        // reader was started.
        hideWaiting();
    }

    // end method openRarEntry

    /**
     * 提供打开指定章节index的内容
     * @param index 章节索引
     */
    protected void openEpubChapter(final int index, final boolean autoScroll, final int jumpState, final int playbook) {
        // The new reader gets the book path, section offset 0 and the target index. The EPUB is
        // opened again only to read its metadata id for the "bookID" extra. The index is logged at
        // error level, and this activity finishes after the launch.
        android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("from", fromSource);
        extras.putString(KEY_ABSOLUTE_PATH, absolutePath);
        extras.putInt(KEY_SECT_OFFSET, 0);
        extras.putInt(KEY_CHAPTER_INDEX, index);
        extras.putBoolean(KEY_AUTO_SCROLL, autoScroll);
        extras.putInt(KEY_AUTO_PLAYBOOK, playbook);
        extras.putInt(KEY_JUMP_STATE, jumpState);
        com.tormelin.bookread.epub.EpubBook epubBook = com.tormelin.bookread.epub.EpubUtil.openBook(absolutePath);
        extras.putString("bookID", epubBook.getMetadata().getId());
        intent.putExtras(extras);
        com.tormelin.changdulib.util.LogUtil.logError("chapterIndex:" + index);
        startActivity(intent);
        finish();
    }

    // end method openEpubChapter

    protected void openHtmlChapter(java.lang.String absolutePath, java.lang.String entryPathName, boolean autoScroll, int jumpState, int playbook) {
        // Sends the chapter bundle with any saved position, plus the scroll, playback and jump
        // flags. It does not finish; callers decide that.
        android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
        android.os.Bundle bundle = buildChapterBundle(absolutePath, entryPathName);
        intent.putExtras(bundle);
        intent.putExtra(KEY_AUTO_SCROLL, autoScroll);
        intent.putExtra(KEY_AUTO_PLAYBOOK, playbook);
        intent.putExtra(KEY_JUMP_STATE, jumpState);
        startActivity(intent);
    }

    protected void openTextChapter(java.lang.String absolutePath, java.lang.String entryPathName, boolean autoScroll, int jumpState, int playbook) {
        // Same body as openHtmlChapter. Both go through buildChapterBundle, so the launched reader
        // resumes at the stored location when one exists.
        android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
        android.os.Bundle bundle = buildChapterBundle(absolutePath, entryPathName);
        intent.putExtras(bundle);
        intent.putExtra(KEY_AUTO_SCROLL, autoScroll);
        intent.putExtra(KEY_AUTO_PLAYBOOK, playbook);
        intent.putExtra(KEY_JUMP_STATE, jumpState);
        startActivity(intent);
    }

    public java.lang.String getCurrentBookName() {
        // The "book_name" extra comes first. For TXT, the name parsed from the primeval URL comes
        // next and then the file name. Other known formats use the file name.
        java.lang.String str = "";
        java.lang.String url = null;
        str = getIntent().getStringExtra("book_name");
        if (com.tormelin.changdulib.util.StringUtil.isNullOrEmpty(str)) {
            if (isExtension(".txt")) {
                url = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
                if (url != null && !url.equals("")) {
                    str = com.tormelin.mainutil.tutil.AppUtil.extractBookName(url);
                }
                if (com.tormelin.changdulib.util.StringUtil.isNullOrEmpty(str)) {
                    // For TXT, recognizeFile sets realPath equal to absolutePath. So the slash
                    // index taken from realPath cuts the file name out of absolutePath.
                    str = absolutePath.substring(realPath.lastIndexOf('/') + 1);
                }
            } else if (isFileType(R.array.fileEndingHTML)) {
                str = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
            } else if (isExtension(".umd")) {
                str = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
            } else if (isExtension(".chm")) {
                str = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
            } else if (isExtension(".epub")) {
                str = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
            } else if (isExtension(".zip") || isExtension(".rar")) {
                str = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
            }
        }
        // The last extension is cut unless the boolean resource is_ereader_spain_product is true:
        // "Novel.txt" becomes "Novel" and "a.b.txt" becomes "a.b". A null name becomes "".
        if (str != null) {
            if (!com.tormelin.frameutil.ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)) {
                int index = str.lastIndexOf('.');
                if (index != -1) {
                    str = str.substring(0, index);
                }
            }
        }
        return str != null ? str : "";
    }

    // end method getCurrentBookName

    @Override
    public android.content.Intent getIntent() {
        // Returning currentIntent makes the retained or replaced intent the one every getIntent()
        // in this class reads.
        if (currentIntent != null) {
            return currentIntent;
        }
        return super.getIntent();
    }

    protected boolean addBookmark(java.lang.String name, long offset, float percent, int chunkCount) {
        // Builds a bookmark row. percent is a fraction stored as a whole percent, so 0.456 becomes
        // 45. The offset goes into lastModified and the chunk count into rank.
        com.tormelin.database.ReadRecordDatabase db = com.tormelin.database.DatabaseManager.getReadRecordDb();
        ItemData item = new ItemData();
        item.setLastModified(offset);
        item.setLabel(name);
        item.setScore((int) (percent * 100));
        item.setTimestamp(System.currentTimeMillis());
        item.setRank(chunkCount);
        java.lang.String description = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
        description = BookSaver.normalizeReadUrl(description);
        // The type comes from the normalized primeval URL: 0 for online read or listen, 1 for
        // comic, 2 for readbook or listenbook, -1 with no URL or no match.
        int type = -1;
        if (description != null && !description.equals("")) {
            if (description.contains("ndaction:readonline") || description.contains("ndaction:listenonline")) {
                type = 0;
            } else if (description.contains("ndaction:readcomic")) {
                type = 1;
            } else if (description.contains("ndaction:readbook") || description.contains("ndaction:listenbook")) {
                type = 2;
            }
        }
        item.setType(type);
        item.setVisibility(1);
        item.setCount(actualOffset);
        // CHM and EPUB bookmarks keep the stored chapter index and chapter name. TXT keeps the
        // index and the file name, ZIP the index and chapter name, and other formats only the
        // chapter name.
        if (isExtension(".chm")) {
            item.setAuthor(absolutePath);
            item.setIndex(storedChapterIndex);
            item.setSummary(chapterName);
        } else if (isExtension(".epub")) {
            item.setAuthor(absolutePath);
            item.setIndex(storedChapterIndex);
            item.setSummary(chapterName);
        } else {
            if (isExtension(".txt")) {
                item.setIndex(storedChapterIndex);
                item.setSummary(absolutePath.substring(absolutePath.lastIndexOf('/') + 1));
            } else {
                item.setSummary(chapterName);
            }
            if (isExtension(".zip")) {
                item.setIndex(storedChapterIndex);
            }
            item.setAuthor(absolutePath);
        }
        item.setKey(bookId);
        item.setDescription(description);
        java.lang.String packageName = AppUtil.buildJsCall(description);
        // With no bookId, the key falls back to the id parsed from the js-call form of the
        // description.
        if (item.getKey() == null || item.getKey().equals("")) {
            item.setKey(extractBookId(packageName));
        }
        try {
            boolean exists;
            // A non-empty summary selects the online-record duplicate check, keyed by book key,
            // index, name, offset, rank and count. Otherwise the local check by file path is used.
            // A duplicate or a failed insert shows a toast and returns false.
            if (item.getSummary() != null && !item.getSummary().equals("")) {
                exists = db.hasOnlineRecord(item.getKey(), item.getIndex(), name, item.getLastModified(), item.getRank(), item.getCount());
            } else {
                exists = db.hasLocalRecord(absolutePath, name, item.getIndex(), item.getHint(), item.getLastModified(), item.getRank(), item.getCount());
            }
            if (exists) {
                ToastUtil.showToast(R.string.textBrowser_label_bookMarkExistAlready);
                return false;
            } else if (!db.insertBookmark(item)) {
                ToastUtil.showToast(R.string.textBrowser_label_addFail);
                return false;
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            com.tormelin.changdulib.util.LogUtil.logError(e);
            return false;
        }
        // The success toast sits in its own try, so a missing string resource cannot turn a saved
        // bookmark into a false result.
        try {
            ToastUtil.showToast(R.string.textBrowser_label_addSuccess);
        } catch (android.content.res.Resources.NotFoundException e) {
            com.tormelin.changdulib.util.LogUtil.logError(e);
        }
        return true;
    }

    // end method addBookmark

    protected synchronized void scheduleAutoSave() {
        // With no handler, because onCreate returned early, nothing is scheduled.
        if (handler == null) {
            return;
        }
        // Removing the pending message before posting again debounces: a burst of calls gives one
        // save, 800 ms after the last call.
        handler.removeMessages(MSG_SAVE_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_SAVE_PROGRESS, 800);
    }

    /**
     * Synchronized with scheduleAutoSave and saveInBackground. applyOpenParams calls it on a pool
     * thread. Chapter name and index come from bookChapterInfo when given, else from the
     * activity's fields.
     */
    protected synchronized void saveReadProgress(java.lang.String text, long offset, float percent, int chuckCount, com.tormelin.bookread.text.readfile.BookChapterInfo bookChapterInfo) {
        java.lang.String chuckName = bookChapterInfo == null ? chapterName : bookChapterInfo.chapterName;
        int index = bookChapterInfo == null ? chapterIndex : bookChapterInfo.chapterIndex;
        java.lang.String currentAbsolutePath;
        // A chapter with an id is saved under its own file path; otherwise the book path is used.
        if (bookChapterInfo == null || com.tormelin.changdulib.util.StringUtil.isNullOrEmpty(bookChapterInfo.getChapterId())) {
            currentAbsolutePath = absolutePath;
        } else {
            currentAbsolutePath = bookChapterInfo.filePath;
        }
        // For an image entry inside an archive, only the stored position, keyed by archive path
        // and entry name, is updated.
        if ((isExtension(".zip") || isExtension(".rar")) && isInSuffixList(chuckName, R.array.fileEndingImage)) {
            com.tormelin.database.DatabaseManager.getBookRecordDb().updateRecordPosition(compressFilePath, chuckName, index, 0);
            return;
        }
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                java.lang.String from = getIntent().getExtras().getString("from");
                // The old record is deleted before the new one is saved, so each file keeps one
                // record. Formats outside this list delete by file and chapter instead.
                if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML) || isExtension(".epub") || isExtension(".umd") || isExtension(".zip") || isExtension(".rar") || isExtension(".chm")) {
                    // Online text, or text opened from "chapteractivity" with a book id, also
                    // saves the book record and the current chapter's state. Without an id, only
                    // the delete happens.
                    if (isFileType(R.array.fileEndingText) && (isOnlineUrl() || (from != null && from.equals("chapteractivity")))) {
                        if (bookId == null || bookId.equals("")) {
                            com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFile(currentAbsolutePath);
                        } else {
                            com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFile(currentAbsolutePath);
                            com.tormelin.database.DatabaseManager.getBookRecordDb().saveBookRecord(zoneMode, bookIdentity, bookId);
                            com.tormelin.database.DatabaseManager.getBookRecordDb().updateChapterState(bookChapterInfo == null ? "" : bookChapterInfo.getChapterId(), bookChapterInfo == null ? 0 : bookChapterInfo.chapterIndex, currentAbsolutePath);
                        }
                    } else {
                        com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFile(currentAbsolutePath);
                    }
                } else {
                    com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFileAndChapter(currentAbsolutePath, chuckName);
                }
                // The download-record fields carry reading data. fileSize holds the save time,
                // total the chapter index, downloadUrl the book id, savePath bookIdentity,
                // progress zoneMode, errorCode actualOffset and downloadStatus the URL type.
                DownloadTaskRecord record = new DownloadTaskRecord();
                record.setLocalPath(currentAbsolutePath);
                record.setLocation(offset);
                record.setFileName(text);
                record.setPercent((int) (percent * 100));
                record.setFileSize(System.currentTimeMillis());
                record.setChunkCount(chuckCount);
                record.setTotal(index);
                record.setDownloadUrl(bookId);
                record.setSavePath(bookIdentity);
                record.setProgress(zoneMode);
                record.setAppName(bookChapterInfo != null ? bookChapterInfo.getDescription() : "");
                int type = -1;
                java.lang.String description = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
                java.lang.String packageName = AppUtil.buildJsCall(BookSaver.normalizeReadUrl(description));
                if (record.getDownloadUrl() == null || record.getDownloadUrl().equals("")) {
                    record.setDownloadUrl(extractBookId(packageName));
                }
                record.setPackageName(packageName);
                // Same type mapping as addBookmark, but applied to the js-call string built from
                // the normalized URL.
                if (packageName == null || packageName.equals("")) {
                    type = -1;
                } else {
                    if (packageName.contains("ndaction:readonline") || packageName.contains("ndaction:listenonline")) {
                        type = 0;
                    } else if (packageName.contains("ndaction:readcomic")) {
                        type = 1;
                    } else if (packageName.contains("ndaction:readbook") || packageName.contains("ndaction:listenbook")) {
                        type = 2;
                    }
                }
                record.setDownloadStatus(type);
                record.setState(1);
                record.setErrorCode(actualOffset);
                if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML)) {
                    record.setDisplayName(currentAbsolutePath.substring(currentAbsolutePath.lastIndexOf('/') + 1));
                } else if (isExtension(".umd")) {
                    // For UMD, the chapter name is looked up at offset plus chunk count: offset
                    // 1000 with 20 chunks looks up 1020. The record's location keeps the original
                    // 1000, set above.
                    offset = offset + chuckCount;
                    record.setDisplayName(UMDContents.getChapterName(offset));
                } else {
                    // 章节名称
                    record.setDisplayName(chuckName);
                }
                com.tormelin.database.DatabaseManager.getBookRecordDb().saveRecord(record);
                // 保存网络小说记录到主数据表
                if (isOnlineUrl() || (from != null && from.equals("chapteractivity"))) {
                    com.tormelin.database.DatabaseManager.getBookRecordDb().saveRecordCopy(record);
                }
            }
        } catch (Exception e) {
            com.tormelin.changdulib.util.LogUtil.logError(e);
        }
    }

    /**
     * Writes a reset record with location -1 and percent 0. A null displayName clears every record
     * for the file. Otherwise only records for the current chapterName field are cleared, not
     * those for displayName.
     */
    protected void saveDownloadRecord(java.lang.String absolutePath, java.lang.String displayName) {
        DownloadTaskRecord record = new DownloadTaskRecord();
        record.setLocalPath(absolutePath);
        if (displayName == null)
            com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFile(absolutePath);
        else
            com.tormelin.database.DatabaseManager.getBookRecordDb().deleteByFileAndChapter(absolutePath, chapterName);
        record.setLocation(-1);
        record.setFileName("");
        record.setPercent(0);
        record.setFileSize(System.currentTimeMillis());
        record.setChunkCount(0);
        record.setDisplayName(displayName);
        com.tormelin.database.DatabaseManager.getBookRecordDb().saveRecord(record);
    }

    protected synchronized void saveInBackground() {
        try {
            // createOpenParams runs on the calling thread, the handler's looper for
            // MSG_SAVE_PROGRESS. The write runs on the pool only when the params and their
            // chapterInfo are non-null.
            final OpenParams openParmas = createOpenParams();
            if (openParmas != null && openParmas.chapterInfo != null) {
                final ViewerActivity activity = this;
                com.tormelin.libutil.ThreadPools.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        applyOpenParams(activity, openParmas);
                    }
                });
            }
        } catch (Exception e) {
            com.tormelin.changdulib.util.LogUtil.logWarning(e);
        }
    }

    /**
     * OpenParams.chapterIndex fills saveReadProgress's chunk-count parameter. After the save,
     * unless purchase hints are turned off, the hint state for the book is set to 1, with a row
     * inserted when getHintState returns -1.
     */
    private static void applyOpenParams(ViewerActivity viewerActivity, OpenParams openParams) {
        viewerActivity.saveReadProgress(openParams.text, openParams.offset, openParams.progress, openParams.chapterIndex, openParams.chapterInfo);
        java.lang.String description = viewerActivity.getIntent().getStringExtra(KEY_PRIMEVAL_URL);
        description = BookSaver.normalizeReadUrl(description);
        if (description != null && !com.tormelin.mainutil.tutil.AppUtil.isPurchaseNoHint()) {
            java.lang.String packageName = AppUtil.buildJsCall(description);
            java.lang.String bookId = extractBookId(packageName);
            com.tormelin.database.ChapterDbHelper dbHelper = com.tormelin.database.DatabaseManager.getChapterDb();
            int ret = dbHelper.getHintState(packageName, bookId);
            if (ret == -1) {
                dbHelper.insertHint(packageName, bookId, 1);
            } else {
                dbHelper.updateHintState(packageName, bookId, 1);
            }
        }
    }

    protected boolean hasNeighbourFiles() {
        // True only when both are set. Of the branches in loadNeighbourFiles, only EPUB's sets
        // both.
        return prevFile != null && prevEntryPathName != null;
    }

    private void loadNeighbourFiles(boolean force) {
        try {
            // Online books get their chapters from the session, so the file and entry neighbours
            // are cleared. When a session exists, the current page is loaded with force passed in
            // the useFontSet position.
            if (isOnlineUrl()) {
                if (novelZone != null) {
                    loadCurrentPage(0, false, false, force, true, false, null, null);
                }
                nextFile = null;
                prevFile = null;
                nextEntryPathName = null;
                prevEntryPathName = null;
            } else if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML)) {
                // Without a "fileList" extra, the parent folder is scanned for files whose
                // lower-cased names end with a text or HTML suffix, sorted by FileSortComparator.
                fileList = intentExtras.getStringArrayList("fileList");
                if (fileList == null) {
                    File file = new File(absolutePath);
                    java.io.File[] files = file.getParentFile().listFiles(new java.io.FileFilter() {

                        @Override
                        public boolean accept(File file) {
                            if (file.isFile()) {
                                java.lang.String name = file.getName().toLowerCase();
                                return matchesAnySuffix(name, new int[] { R.array.fileEndingText, R.array.fileEndingHTML });
                            }
                            return false;
                        }
                    }
                    );
                    if (files == null || files.length == 0) {
                        nextFile = null;
                        prevFile = null;
                    }
                    com.tormelin.browser.sort.FileSortComparator fileSortComparator = new com.tormelin.browser.sort.FileSortComparator();
                    if (files != null)
                        java.util.Arrays.sort(files, fileSortComparator);
                    if (fileList == null) {
                        fileList = new java.util.ArrayList<String>();
                    }
                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            fileList.add(files[j].getAbsolutePath());
                        }
                    }
                }
                // With one file or none, there are no neighbours.
                if (fileList.size() <= 1) {
                    // 只有当前一个文件
                    nextFile = null;
                    prevFile = null;
                } else {
                    // Matches by exact path string: in [a, b, c] with b open, prevFile is a and
                    // nextFile is c. If no entry matches, both keep their previous values.
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).equals(absolutePath)) {
                            if (i == fileList.size() - 1) {
                                nextFile = null;
                            } else {
                                nextFile = new java.io.File(fileList.get(i + 1));
                            }
                            if (i == 0) {
                                prevFile = null;
                            } else {
                                prevFile = new java.io.File(fileList.get(i - 1));
                            }
                        }
                    }
                }
                nextEntryPathName = null;
                prevEntryPathName = null;
            } else if (isExtension(".zip")) {
                // 普通ZIP文件
                fileList = intentExtras.getStringArrayList("fileList");
                if (fileList == null) {
                    ensureFileCache();
                    ZipExtractor zipFile = (ZipExtractor) fileCache.getCompressFile(absolutePath);
                    // 获取压缩文件列表
                    java.util.ArrayList files;
                    try {
                        files = zipFile.listEntries(new ZipEntryFilter() {

                            @Override
                            public boolean accept(org.apache.tools.zip.ZipEntry file) {
                                String name = file.getName();
                                return isInSuffixList(name, R.array.fileEndingText);
                            }
                        }
                        );
                    } catch (java.io.IOException e) {
                        com.tormelin.changdulib.util.LogUtil.logError(e);
                        files = null;
                    }
                    fileList = new java.util.ArrayList<String>();
                    com.tormelin.browser.sort.FileSortComparator fileSortComparator = new com.tormelin.browser.sort.FileSortComparator();
                    if (files != null) {
                        java.util.Collections.sort(files, fileSortComparator);
                        for (int j = 0; j < files.size(); j++) {
                            fileList.add(((org.apache.tools.zip.ZipEntry) files.get(j)).getName());
                        }
                    }
                }
                for (int i = 0; i < fileList.size(); i++) {
                    if (chapterName.equals(fileList.get(i))) {
                        // 当前文件
                        if (i == fileList.size() - 1) {
                            // 最后一个文件
                            nextEntryPathName = null;
                        } else {
                            nextEntryPathName = fileList.get(i + 1);
                        }
                        if (i == 0) {
                            // 第一个文件
                            prevEntryPathName = null;
                        } else {
                            prevEntryPathName = fileList.get(i - 1);
                        }
                    }
                }
                prevFile = null;
                nextFile = null;
            } else if (isExtension(".epub")) {
                // 上下章
                if (chapterIndex - 1 >= 0 && chapterIndex - 1 < epubBook.getChapterCount()) {
                    int i = epubBook.getPrevIndex(chapterIndex);
                    com.tormelin.bookread.epub.EpubChapter prevEntry = epubBook.getChapter(i);
                    if (prevEntry != null) {
                        prevEntryPathName = prevEntry.getFileName();
                        prevChapterName = prevEntry.getTitle();
                        java.lang.String entryTitle = epubBook.getTempDirName() + prevEntry.getFileName();
                        entryTitle = "temp/" + entryTitle;
                        entryTitle = StorageUtils.resolveFullPath(entryTitle);
                        prevFile = new java.io.File(entryTitle);
                    } else {
                        prevFile = null;
                    }
                }
                // Same for the next chapter, guarded by chapterIndex + 1 being below the chapter
                // count.
                if (chapterIndex + 1 >= 0 && chapterIndex + 1 < epubBook.getChapterCount()) {
                    int j = epubBook.getNextIndex(chapterIndex);
                    com.tormelin.bookread.epub.EpubChapter nextEntry = epubBook.getChapter(j);
                    if (nextEntry != null) {
                        nextEntryPathName = nextEntry.getFileName();
                        nextChapterName = nextEntry.getTitle();
                        java.lang.String entryTitle = epubBook.getTempDirName() + nextEntry.getFileName();
                        entryTitle = "temp/" + entryTitle;
                        entryTitle = StorageUtils.resolveFullPath(entryTitle);
                        nextFile = new java.io.File(entryTitle);
                    } else {
                        nextFile = null;
                    }
                }
            }
        } catch (java.lang.Exception e) {
            com.tormelin.changdulib.util.LogUtil.logException(e);
        }
    }

    // end method loadNeighbourFiles

    private void ensureFileCache() {
        if (fileCache == null) {
            fileCache = new CompressFileCache();
        }
    }

    protected void recognizeFile() {
        com.tormelin.changdulib.util.LogUtil.logError("recognizeFile" + absolutePath + ",extension:" + extension);
        // With no path, the intent's data string is used as both paths.
        if (absolutePath == null) {
            absolutePath = getIntent().getDataString();
            realPath = absolutePath;
        } else if (isFileType(R.array.fileEndingText)) {
            realPath = absolutePath;
        } else if (isFileType(R.array.fileEndingHTML)) {
            realPath = absolutePath;
        } else if (isExtension(".zip")) {
            // A ZIP entry is extracted to a cache path per archive and chapter, and only when that
            // file is missing. storedChapterIndex selects extraction by position when it is set.
            java.lang.String realPath = ZipExtractor.buildCachePath(absolutePath, chapterName);
            File file = new File(realPath);
            if (!file.exists()) {
                try {
                    ensureFileCache();
                    ZipExtractor zipFile = (ZipExtractor) fileCache.getCompressFile(absolutePath);
                    if (storedChapterIndex == -1)
                        zipFile.extractEntry(chapterName, realPath);
                    else
                        zipFile.extractEntryAt(chapterName, realPath, storedChapterIndex);
                } catch (Exception e) {
                    com.tormelin.changdulib.util.LogUtil.logError(e);
                    // On failure, errorHandler shows the unzip toast and finishes. finish() is
                    // also called here right away.
                    errorHandler.sendEmptyMessage(RESULT_CODE_MINUS_ONE);
                    finish();
                    return;
                }
            }
            this.realPath = realPath;
        } else if (isExtension(".rar")) {
            // RAR entries are read from compressFilePath, not absolutePath. They are extracted on
            // every call, with no check for an existing file.
            java.lang.String tempFile = RarExtractor.buildTempPath(compressFilePath, chapterName);
            try {
                ensureFileCache();
                RarExtractor rarExtractor = (RarExtractor) fileCache.getCompressFile(compressFilePath);
                if (!rarExtractor.extractEntry(chapterName, tempFile, false)) {
                    errorHandler.sendEmptyMessage(RESULT_CODE_MINUS_ONE);
                    finish();
                    return;
                }
            } catch (Exception e) {
                com.tormelin.changdulib.util.LogUtil.logError(e);
                errorHandler.sendEmptyMessage(RESULT_CODE_MINUS_ONE);
                finish();
                return;
            }
            realPath = tempFile;
        } else if (isExtension(".umd")) {
            // UMD maps to "temp/<name>.txt": "/sd/book.umd" gives "temp/book.txt". When
            // StorageUtils.getExistingPath returns a path, that replaces it.
            realPath = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.lastIndexOf(".")) + ".txt";
            realPath = "temp/" + realPath;
            java.lang.String existingPath = StorageUtils.getExistingPath(realPath);
            if (existingPath != null) {
                realPath = existingPath;
            }
        } else if (isExtension(".epub")) {
            try {
                // The EPUB chapter index comes from the extra, defaulting to 0, and is also stored
                // as storedChapterIndex. The chapter file under temp/ becomes realPath and
                // chapterName becomes the chapter title. The book id is taken from the metadata
                // only when none is set.
                epubBook = com.tormelin.bookread.epub.EpubUtil.openBook(absolutePath);
                chapterIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
                storedChapterIndex = chapterIndex;
                updateZoneChapterId();
                com.tormelin.bookread.epub.EpubChapter prevEntry = epubBook.getChapter(chapterIndex);
                java.lang.String realPath = epubBook.getTempDirName() + prevEntry.getFileName();
                realPath = "temp/" + realPath;
                realPath = StorageUtils.resolveFullPath(realPath);
                if (TextUtils.isEmpty(bookId)) {
                    bookId = epubBook.getMetadata().getId();
                }
                chapterName = prevEntry.getTitle();
                this.realPath = realPath;
                com.tormelin.changdulib.util.LogUtil.logError("realPath:" + realPath + ",chapterIndex:" + chapterIndex);
            } catch (java.lang.Exception e) {
                // On an EPUB failure, the error handler does the finishing after showing the EPUB
                // toast.
                lastOpenedPath = null;
                com.tormelin.changdulib.util.LogUtil.logError(e);
                errorHandler.sendEmptyMessage(RESULT_CODE_EPUB_FAIL);
                return;
            }
        }
        if (absolutePath == null) {
            return;
        }
        // Neighbours are scanned on the pool while parsing starts on the handler. The neighbour
        // fields may still be unset when parseBook first runs.
        com.tormelin.libutil.ThreadPools.executor.execute(new Runnable() {

            public void run() {
                loadNeighbourFiles(true);
            }
        });
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PARSE_FILE);
        }
    }

    // end method recognizeFile

    protected abstract void parseBook(boolean justUpdateCountPages) throws java.lang.Exception;

    /**
     * Base answer is false; a subclass can override it.
     */
    protected boolean needsLoginCheck() {
        return false;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity reachable.
     * Messages that arrive after it is collected are dropped.
     */
    private static class ViewerHandler extends android.os.Handler {

        private final java.lang.ref.WeakReference<ViewerActivity> activityRef;

        public ViewerHandler(ViewerActivity activity) {
            this.activityRef = new java.lang.ref.WeakReference<ViewerActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (null != activityRef.get()) {
                activityRef.get().handleParseMessage(msg);
            }
        }
    }

    private void handleParseMessage(android.os.Message msg) {
        switch(msg.what) {
            case MSG_PARSE_FILE:
                {
                    try {
                        // After a full parse, a realPath that is empty or missing on disk still
                        // counts as failure. An example is a UMD temp text that was never
                        // produced: the error names absolutePath and the activity finishes.
                        parseBook(false);
                        if (android.text.TextUtils.isEmpty(realPath) || (!new File(realPath).exists())) {
                            hideWaiting();
                            ToastUtil.showToastText(String.format(getString(R.string.parse_error), absolutePath));
                            finish();
                        }
                    } catch (java.lang.Exception e) {
                        // A parse exception reports realPath in the error toast and finishes.
                        com.tormelin.changdulib.util.LogUtil.logError(e);
                        hideWaiting();
                        ToastUtil.showToastText(String.format(getString(R.string.parse_error), realPath));
                        finish();
                        return;
                    }
                    break;
                }
            case MSG_RECOGNIZE_FILE:
                {
                    recognizeFile();
                    break;
                }
            case MSG_PARSE_BOOK:
                {
                    try {
                        // A page-count-only parse that fails hides the waiting view without a
                        // message.
                        parseBook(true);
                    } catch (java.lang.Exception e) {
                        hideWaiting();
                        return;
                    }
                    break;
                }
            case MSG_SAVE_PROGRESS:
                {
                    saveInBackground();
                    break;
                }
            default:
                {
                    // Passes the message's what, obj and data bundle on to the subclass.
                    handleCustomMessage(msg.what, msg.obj, msg.getData());
                    break;
                }
        }
    }

    // end method handleParseMessage

    private void handleErrorMessage(android.os.Message msg) {
        // Every code, known or not, ends in hideWaiting and finish(); only the toast depends on
        // the code.
        switch(msg.what) {
            case RESULT_CODE_MINUS_ONE:
                ToastUtil.showToast(R.string.unzip_fail);
                break;
            case RESULT_CODE_EPUB_FAIL:
                ToastUtil.showToast(R.string.epub_parser_fail);
                break;
            case RESULT_CODE_CHM_FAIL:
                ToastUtil.showToast(R.string.chm_parser_fail);
            default:
                break;
        }
        hideWaiting();
        finish();
    }

    /**
     * Same weak-reference pattern as ViewerHandler, for the failure codes.
     */
    private static class ErrorHandler extends android.os.Handler {

        private final java.lang.ref.WeakReference<ViewerActivity> activityRef;

        public ErrorHandler(ViewerActivity activity) {
            this.activityRef = new java.lang.ref.WeakReference<ViewerActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (null != activityRef.get()) {
                activityRef.get().handleErrorMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.os.Bundle bundle = null;
        android.content.Intent intent = null;
        java.lang.Object retainedObject;
        // Sources are tried in order: state retained across a configuration change, then the
        // saved-instance bundle, then the intent's extras.
        retainedObject = getLastCustomNonConfigurationInstance();
        if (retainedObject instanceof RetainedState) {
            retainedState = (RetainedState) retainedObject;
        }
        // 屏幕缩放后retainedObject的值
        if (retainedState != null) {
            fileCache = retainedState.getCompressCache();
            intent = retainedState.getSavedIntent();
            retainedFlagOne = retainedState.isFlagTwo();
            retainedFlagTwo = retainedState.isFlagThree();
        }
        currentIntent = intent == null ? getIntent() : intent;
        // Saved state is read here only without retained state. A nested KEY_BUNDLE is preferred
        // and merged into currentIntent, so getIntent() sees it too. Otherwise the whole saved
        // state serves as the extras.
        if (retainedState == null) {
            if (savedInstanceState != null) {
                bundle = savedInstanceState.getBundle(KEY_BUNDLE);
                if (bundle != null) {
                    intentExtras = bundle;
                    currentIntent.putExtras(bundle);
                    savedInstanceState.remove(KEY_BUNDLE);
                } else {
                    intentExtras = savedInstanceState;
                }
            }
        }
        // Runs when extras are still missing, as in the retained case. It repeats the saved-state
        // logic, or falls back to the intent's extras.
        if (intentExtras == null) {
            if (savedInstanceState != null) {
                bundle = savedInstanceState.getBundle(KEY_BUNDLE);
                if (bundle != null) {
                    intentExtras = bundle;
                    currentIntent.putExtras(bundle);
                    savedInstanceState.remove(KEY_BUNDLE);
                } else {
                    intentExtras = savedInstanceState;
                }
            } else {
                intentExtras = getIntent().getExtras();
            }
        }
        if (intentExtras != null) {
            absolutePath = intentExtras.getString(KEY_ABSOLUTE_PATH);
            realPath = absolutePath;
            chapterName = intentExtras.getString(KEY_CHAPTER_NAME);
            purchaseHint = intentExtras.getBoolean(KEY_PURCHASE_HINT);
            filePathList = intentExtras.getStringArrayList("filePathList");
            // On that device model, a missing path list becomes an empty list.
            if ("SM-N7507".equalsIgnoreCase(android.os.Build.MODEL) && filePathList == null) {
                filePathList = new java.util.ArrayList<String>();
            }
            filePosition = intentExtras.getInt("filePosition");
            compressFilePath = intentExtras.getString("compressFileAbsolutePath");
            compressEntryIds = intentExtras.getStringArrayList("compressEntryIdList");
            primevalUrl = intentExtras.getString(KEY_PRIMEVAL_URL);
            fromSource = intentExtras.getString("from");
            actualOffset = intentExtras.getInt(KEY_ACTUAL_OFFSET);
        }
        if (absolutePath == null && getIntent().getData() != null) {
            absolutePath = getIntent().getData().getPath();
            realPath = absolutePath;
        }
        // Without a path, no handler is created. scheduleAutoSave then does nothing and
        // parseFinished stays null.
        if (absolutePath == null) {
            return;
        }
        int dotIndex = absolutePath.lastIndexOf('.');
        extension = dotIndex >= 0 ? absolutePath.toLowerCase().substring(dotIndex) : extension;
        // The handler is built on the thread running onCreate. MSG_RECOGNIZE_FILE runs first, and
        // MSG_DELAYED_LOAD 700 ms later.
        this.handler = new ViewerHandler(this);
        handler.sendMessageDelayed(android.os.Message.obtain(handler, MSG_DELAYED_LOAD, 0), 700);
        handler.sendEmptyMessage(MSG_RECOGNIZE_FILE);
        parseFinished = new java.util.concurrent.atomic.AtomicBoolean(false);
    }

    // end method onCreate

    @Override
    protected void onDestroy() {
        // Only pending MSG_DELAYED_LOAD messages are removed here; other queued messages stay.
        if (handler != null) {
            handler.removeMessages(MSG_DELAYED_LOAD);
        }
        if (errorHandler != null) {
            errorHandler.removeMessages(MSG_DELAYED_LOAD);
        }
        super.onDestroy();
    }

    // end method onDestroy

    @Override
    protected void onPause() {
        super.onPause();
    }

    // end method onPause

    @Override
    public java.lang.Object onRetainCustomNonConfigurationInstance() {
        retainedState = null;
        // The retained intent carries the current extras plus the path. chapterIndex is written
        // only when above 0, so for chapter 0 the index already in the extras is kept.
        android.content.Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(this).build();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle = currentIntent != null && currentIntent.getExtras() != null ? currentIntent.getExtras() : new android.os.Bundle();
        bundle.putString(KEY_ABSOLUTE_PATH, absolutePath);
        if (chapterIndex > 0) {
            bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
        }
        intent.putExtras(bundle);
        // The constructor's flagTwo and flagThree slots receive retainedFlagOne and
        // retainedFlagTwo, matching what onCreate reads back.
        retainedState = new RetainedState(fileCache, true, intent, retainedFlagOne, retainedFlagTwo);
        return retainedState;
    }

    // end method onRetainCustomNonConfigurationInstance

    protected void openSettings(boolean typeface) {
        // Both screens receive the book path and the parsed realPath.
        if (typeface) {
            android.content.Intent intent = new android.content.Intent(this, com.tormelin.setting.TypefaceActivity.class);
            intent.putExtra(KEY_ABSOLUTE_PATH, absolutePath);
            intent.putExtra(KEY_REAL_PATH, realPath);
            startActivityForResult(intent, REQUEST_CODE_TYPEFACE);
        } else {
            android.content.Intent intent = new android.content.Intent(this, com.tormelin.setting.SettingAll.class);
            intent.putExtra(KEY_ABSOLUTE_PATH, absolutePath);
            intent.putExtra(KEY_REAL_PATH, realPath);
            startActivityForResult(intent, REQUEST_CODE_TYPEFACE);
        }
    }

    // end method openSettings

    protected static class OpenParams {

        public java.lang.String text;

        public long offset;

        public float progress;

        public int chapterIndex;

        public com.tormelin.bookread.text.readfile.BookChapterInfo chapterInfo;

        public OpenParams(java.lang.String text, long offset, float progress, int chapterIndex, com.tormelin.bookread.text.readfile.BookChapterInfo chapterInfo) {
            super();
            this.text = text;
            this.offset = offset;
            this.progress = progress;
            this.chapterIndex = chapterIndex;
            this.chapterInfo = chapterInfo;
        }
    }

    protected abstract void handleCustomMessage(int what, java.lang.Object obj, android.os.Bundle bundle);

    /**
     * The saved position is looked up by chapter when an entry name is given, otherwise from the
     * file's latest record. Location (column 2) and section offset (column 3) are added only when
     * a row exists.
     */
    protected android.os.Bundle buildChapterBundle(java.lang.String absolutePath, java.lang.String entryPathName) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(KEY_ABSOLUTE_PATH, absolutePath);
        // File and title lists are skipped on that device model, as elsewhere.
        if (!"SM-N7507".equalsIgnoreCase(android.os.Build.MODEL)) {
            if (fileList != null)
                bundle.putStringArrayList("fileList", fileList);
            if (isExtension(".epub") && epubTitleList != null) {
                bundle.putStringArrayList("cTitleList", epubTitleList);
            }
        }
        android.database.Cursor cursor = null;
        if (entryPathName != null) {
            bundle.putString(KEY_CHAPTER_NAME, entryPathName);
            cursor = com.tormelin.database.DatabaseManager.getBookRecordDb().queryRecordByChapter(absolutePath, entryPathName);
        } else {
            cursor = com.tormelin.database.DatabaseManager.getBookRecordDb().queryLatestRecord(absolutePath);
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong(KEY_LOCATION, cursor.getLong(2));
                bundle.putInt(KEY_SECT_OFFSET, cursor.getInt(3));
            }
            cursor.close();
        }
        return bundle;
    }

    protected DownloadTaskRecord getBookRecord() {
        // Looked up by realPath, so for archives and EPUB this is the extracted file, not the book
        // path.
        DownloadTaskRecord bookRecord = com.tormelin.database.DatabaseManager.getBookRecordDb().getRecord(realPath);
        return bookRecord;
    }

    /**
     * Returning null, or params without chapterInfo, makes saveInBackground skip the save.
     */
    protected abstract OpenParams createOpenParams();

    /**
     * Stops at the first resource array that matches.
     */
    private boolean matchesAnySuffix(java.lang.String str, int[] suffixArr) {
        for (int i = 0; i < suffixArr.length; i++) {
            if (isInSuffixList(str, suffixArr[i]))
                return true;
        }
        // end for
        return false;
    }

    /**
     * Holds one open archive. It reopens when the path is empty, differs from the cached one, or
     * nothing is cached yet. Alternating between two archives therefore reopens one on each call.
     */
    class CompressFileCache {

        private CompressFileContents cachedCompressFile = null;

        private java.lang.String cachedPath = "";

        public CompressFileContents getCompressFile(java.lang.String path) {
            if (path.length() == 0 || !cachedPath.equals(path) || cachedCompressFile == null) {
                cachedCompressFile = CompressFileReader.open(path);
                cachedPath = path;
            } else
                com.tormelin.changdulib.util.LogUtil.logDebug("get CompressFile" + path);
            return cachedCompressFile;
        }
    }

    /**
     * Carries the archive cache, the rebuilt intent and the two flags across a configuration
     * change. onCreate reads isFlagTwo and isFlagThree back.
     */
    class RetainedState {

        private CompressFileCache compressCache = null;

        private boolean flagOne = false;

        private android.content.Intent savedIntent = null;

        private boolean flagTwo = false;

        public RetainedState(CompressFileCache cache, boolean flagOne, android.content.Intent intent, boolean flagTwo, boolean flagThree) {
            this.compressCache = cache;
            this.flagOne = flagOne;
            this.savedIntent = intent;
            this.flagTwo = flagTwo;
            this.flagThree = flagThree;
        }

        private boolean flagThree = false;

        public boolean isFlagThree() {
            return flagThree;
        }

        public CompressFileCache getCompressCache() {
            return compressCache;
        }

        public Intent getSavedIntent() {
            return savedIntent;
        }

        public boolean isFlagOne() {
            return flagOne;
        }

        public boolean isFlagTwo() {
            return flagTwo;
        }
    }

    protected BookItem buildStatRecord() {
        BookItem bookItem = null;
        try {
            // Needs novelZone. Without it, the resulting exception is printed and null is
            // returned.
            bookItem = new BookItem(null, novelZone.getSourceKey(), novelZone.getBookName(), 5, BookSaver.getTodayStartTime(), getIntent().getStringExtra(ViewerActivity.KEY_PRIMEVAL_URL), false, novelZone.getPageTotal(), 0, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bookItem;
    }

    protected PageResult loadCurrentPage(int adjust, boolean alwaysFull, boolean fastMode, boolean useFontSet, boolean cachePage, boolean freshOnly, Handler progressHandler, ChapterCallback callback) {
        // Uses chapterIndex as the page index.
        return loadPageForZone(chapterIndex, adjust, alwaysFull, fastMode, useFontSet, cachePage, freshOnly, progressHandler, callback);
    }

    protected PageResult loadPageForZone(int pageIndex, int adjust, boolean alwaysFull, boolean fastMode, boolean useFontSet, boolean cachePage, boolean freshOnly, Handler progressHandler, ChapterCallback callback) {
        if (zoneChapterTitles == null) {
            zoneChapterTitles = new java.util.ArrayList<String>();
        }
        java.lang.String url = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
        boolean isOnline = isOnlineUrl();
        PageResult chapter = null;
        // The second condition repeats isOnlineUrl's own test on the same extra, so this branch
        // runs whenever isOnlineUrl() is true. For other books null is returned.
        if ((isOnline && (zoneMode == 1)) || (url != null && (url.toLowerCase().contains("ndaction:readonline") || url.toLowerCase().contains("ndaction:listenonline")))) {
            ensureZoneLoaded();
            // An adjust value outside the handled cases loads nothing, so chapter stays null, but
            // stats and titles are still refreshed.
            switch(adjust) {
                case JUMP_PREVIOUS_THREE:
                case JUMP_PREVIOUS:
                    chapter = novelZone.loadPage(this, pageIndex - 1, false, zoneMode, alwaysFull, fromSource, fastMode, false, cachePage, freshOnly, readerListener, null, callback, 0);
                    break;
                case PAGE_INDEX_FIRST:
                    chapter = novelZone.loadPage(this, pageIndex, false, zoneMode, alwaysFull, fromSource, fastMode, useFontSet, cachePage, freshOnly, readerListener, progressHandler, callback, 0);
                    break;
                case JUMP_NEXT_TWO:
                    chapter = novelZone.loadPage(this, pageIndex + 1, false, zoneMode, alwaysFull, fromSource, fastMode, false, cachePage, freshOnly, readerListener, null, callback, 0);
                    break;
            }
            PushManager.reportBook(buildStatRecord(), isNovelZoneEnded());
            if (novelZone != null) {
                try {
                    NovelChapter[] chapters = novelZone.getChapters();
                    // Titles are replaced only when the session returns a non-empty chapter list,
                    // so a failed fetch keeps the old list.
                    if (chapters != null && chapters.length > 0) {
                        zoneChapterTitles.clear();
                        for (final NovelChapter r : chapters) {
                            zoneChapterTitles.add(r.getTitle());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chapter;
    }

    protected void onHeadReached() {
    }

    protected void onEndOfBook() {
    }

    protected void onSeekLocation(long to) {
    }

    protected void onChapterChanged() {
    }

    protected void updateZoneChapterId() {
        if (novelZone != null) {
            // Empty when there is no session or no chapter at chapterIndex.
            NovelChapter r = novelZone.findChapter(chapterIndex);
            if (r != null) {
                zoneChapterId = r.getId();
            } else {
                zoneChapterId = "";
            }
        } else {
            zoneChapterId = "";
        }
    }

    protected void onPlaybackStop() {
    }

    protected void ensureZoneLoaded() {
        prepareNovelZone(false);
    }

    protected void prepareNovelZone(boolean forceReset) {
        int currttPage = chapterIndex;
        if (novelZone == null) {
            // Book metadata comes from a file named "info" in the book's directory:
            // "/sd/books/x/ch.txt" reads "/sd/books/x/info".
            File file = new File(absolutePath.substring(0, absolutePath.lastIndexOf('/') + 1) + "info");
            Book book = Book.load(file);
            java.lang.String url = getIntent().getStringExtra(KEY_PRIMEVAL_URL);
            // A session is created only when a primeval URL exists. The id comes from the URL's
            // NdActionUrl form, else from the Book's URL when the bookId field and the Book are
            // both present. An empty name falls back to the Book's name.
            if (!android.text.TextUtils.isEmpty(url)) {
                com.tormelin.mainutil.tutil.AppUtil.buildJsCall(url);
                java.lang.String bookName = getCurrentBookName();
                NdActionUrl ndActionUrl = NdActionUrl.parse(getIntent().getStringExtra(KEY_PRIMEVAL_URL));
                java.lang.String bookId = ndActionUrl == null ? (this.bookId != null && book != null ? book.getUrl() : "") : ndActionUrl.getUrl();
                java.lang.String bookIdentity = this.bookIdentity;
                bookName = android.text.TextUtils.isEmpty(bookName) ? (bookName != null && book != null ? book.getName() : "") : bookName;
                novelZone = NovelZoneSession.getOrCreate(this.bookId, bookId, bookIdentity, bookName, null);
                novelZone.setCurrentIndex(currttPage);
            }
        } else {
            novelZone.setCurrentIndex(currttPage);
        }
        java.lang.String str = novelZone.getSourceKey();
        // Here bookId is the field again, since the local of that name ended with the inner block.
        // When the session's source key differs from it, the current index is set again.
        if (str == null || !str.equals(bookId)) {
            // 设置阅读位置
            com.tormelin.mainutil.tutil.AppUtil.buildJsCall(getIntent().getStringExtra(KEY_PRIMEVAL_URL));
            novelZone.setCurrentIndex(currttPage);
        }
    }
}
