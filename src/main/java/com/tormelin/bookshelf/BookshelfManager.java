package com.tormelin.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookInfo;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.database.BookShelfDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.mutil.NumberUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import app.item.DownloadTaskRecord;

import app.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Static entry to the bookshelf: adds, removes and lists shelf items kept in the bookshelf
 * database. A folder's path is "/" + its category + "/" + its name; its children carry the
 * folder's path without the leading slash as their category.
 */
public class BookshelfManager {

    /** How a book came onto the shelf; NEW marks it until first opened. */
    public enum BookshelfImportType {
        NONE, NEW
    }

    /** A shelf entry identified by its key. */
    public static class ShelfEntry implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public String key;
    }

    /** One book, folder or pending download on the shelf. */
    public static class BookShelfItem extends ShelfEntry {
        private static final long serialVersionUID = 1L;
        public static final int TYPE_BOOK = 0;
        public static final int TYPE_FOLDER = 1;
        public static final int TYPE_DOWNLOAD = 2;

        public String path;
        public String name;
        public String category = AppConstants.rootBookClass;
        public int type;
        public long lastModified;
        public String id;
        public String bookId;
        public String bookName;
        public String author;
        public String title;
        public int resType;
        public int bookType;
        public int bookState;
        public String imgUrl;
        public String coverUrl;
        public String coverPath;
        public String customCoverPath;
        public int coverType;
        public int coverIndex = -1;
        public String readUrl;
        public String actionUrl;
        public String introduction;
        public String supportDes;
        public long updateTime;
        public int chapterNum;
        public int progress;
        public int status;
        public int downloadType;
        public String downloadUrl;
        public String localPath;
        public String tag;
        public int readFlag;
        public int subscribeState;
        public BookshelfImportType importType = BookshelfImportType.NONE;

        public BookShelfItem() {
        }

        public BookShelfItem(String path) {
            this.path = path;
            this.key = path;
        }

        public boolean isFolder() {
            return type == TYPE_FOLDER;
        }

        public boolean isGroup() {
            return isFolder();
        }

        public boolean isBook() {
            return type == TYPE_BOOK && !BookShelfActions.isAddBook(this) && !BookShelfActions.isGameBook(this);
        }

        /** An entry backed by a book file (a book or a download), not a folder. */
        public boolean isPendingDownload() {
            return type != TYPE_FOLDER;
        }

        public boolean isLoaded() {
            return path != null && getFile().exists();
        }

        public boolean isMovable() {
            return (isBook() || isFolder()) && type != TYPE_DOWNLOAD;
        }

        public File getFile() {
            return new File(path);
        }

        /** The category of the folder's children, or the book's own category. */
        public String getCategory() {
            return isFolder() && path != null ? path.substring(1) : category;
        }

        /** The category of the folder holding this item's folder. */
        public String getParentPath() {
            int i = category == null ? -1 : category.lastIndexOf('/');
            return i < 0 ? category : category.substring(0, i);
        }

        public BookShelfItem getParent() {
            if (category == null || category.equalsIgnoreCase(AppConstants.rootBookClass)) {
                return null;
            }
            return db().queryBookByPath("/" + category);
        }

        public ArrayList<BookShelfItem> getChildren() {
            return isFolder() ? listItems(getCategory(), true) : null;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BookShelfItem && TextUtils.equals(path, ((BookShelfItem) o).path);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

    private static final String KEY_PREFS = "bookshelf_keys";

    private static BookShelfDatabase db() {
        return DatabaseManager.getBookShelfDatabase();
    }

    /**
     * Items of one category (folders only with withFolders), in the order the sort window saved:
     * folders first or last, then by name, by time put on the shelf or by last read time.
     */
    public static ArrayList<BookShelfItem> listItems(String category, boolean withFolders) {
        ArrayList<BookShelfItem> result = new ArrayList<BookShelfItem>();
        List<BookShelfItem> all = db().getAllItems();
        if (all == null) {
            return result;
        }
        for (BookShelfItem item : all) {
            if (category != null && category.equalsIgnoreCase(item.category) && (withFolders || !item.isFolder())) {
                result.add(item);
            }
        }
        final int sortMode = AppSettings.getInstance().getSortMode();
        final int folderOrder = AppSettings.getInstance().getFolderSiteMode() == 0 ? -1 : 1;
        final Map<String, Long> readTimes = new HashMap<String, Long>();
        for (BookShelfItem item : sortMode == 2 ? result : new ArrayList<BookShelfItem>()) {
            DownloadTaskRecord record = DatabaseManager.getReadingDatabase().getHistoryRecordByFile(item.path);
            readTimes.put(item.path, record == null ? 0L : record.getFileSize());
        }
        Collections.sort(result, new Comparator<BookShelfItem>() {
            @Override
            public int compare(BookShelfItem a, BookShelfItem b) {
                if (a.isFolder() != b.isFolder()) {
                    return a.isFolder() ? folderOrder : -folderOrder;
                }
                if (sortMode == 0) {
                    return String.CASE_INSENSITIVE_ORDER.compare(BookPathUtil.formatName(a.path), BookPathUtil.formatName(b.path));
                }
                if (sortMode == 2) {
                    return Long.compare(readTimes.get(b.path), readTimes.get(a.path));
                }
                return Long.compare(b.lastModified, a.lastModified);
            }
        });
        return result;
    }

    public static BookShelfItem addBook(String path) {
        return importBook(new File(path), false, BookshelfImportType.NONE);
    }

    public static BookShelfItem addBook(String path, String url) {
        BookShelfItem item = addBook(path);
        if (item != null && !TextUtils.equals(url, item.downloadUrl)) {
            item.downloadUrl = url;
            db().saveItem(item);
        }
        return item;
    }

    public static BookShelfItem addBook(File file, boolean top) {
        return importBook(file, top, BookshelfImportType.NONE);
    }

    public static BookShelfItem addByPath(String path) {
        return addBook(path);
    }

    public static BookShelfItem addToShelf(String path) {
        return addToShelf(path, false);
    }

    public static BookShelfItem addToShelf(String path, boolean isNew) {
        return importBook(new File(path), true, isNew ? BookshelfImportType.NEW : BookshelfImportType.NONE);
    }

    /** A finished download becomes a new book at the top of the shelf. */
    public static BookShelfItem onBookDownloaded(String path) {
        return TextUtils.isEmpty(path) ? null : importBook(new File(path), true, BookshelfImportType.NEW);
    }

    /**
     * Puts the file on the shelf in the root category unless it is there already. With top, its
     * time is set to now so it is listed first.
     */
    public static BookShelfItem importBook(File file, boolean top, BookshelfImportType type) {
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        BookShelfItem item = db().queryBookByPath(path);
        boolean isNew = item == null;
        if (isNew) {
            item = new BookShelfItem(path);
            item.name = BookPathUtil.nameFromFile(file.getName());
            item.type = BookShelfItem.TYPE_BOOK;
            item.lastModified = file.lastModified();
            item.coverPath = BookPathUtil.getCoverPath(path);
            BookInfo info = BookSaver.isNdlFile(path) ? BookSaver.readBookInfo(path) : null;
            if (info != null) {
                item.bookId = info.getBookId();
                item.bookName = info.getBookName();
                item.author = info.getAuthor();
                item.imgUrl = info.getImgUrl();
                item.readUrl = info.getReadUrl();
                item.introduction = info.getIntroduction();
                item.updateTime = info.getUpdateTime();
                item.chapterNum = info.getChapterNum();
                item.resType = NumberUtil.parseIntOrDefault(info.getResType(), 0);
            }
        }
        if (top) {
            item.lastModified = System.currentTimeMillis();
        }
        if (type != BookshelfImportType.NONE) {
            item.importType = type;
        }
        if (isNew || top || type != BookshelfImportType.NONE) {
            db().saveItem(item);
        }
        return item;
    }

    /** Online books pushed by the server are saved as shelf files. */
    public static void addPushBooks(List<ProtocolData.Response_8002_Book> books) {
        for (ProtocolData.Response_8002_Book book : books) {
            BookSaver.saveBookInBackground(false, book.bookName, book.bookId + "", 5, book.readOnlineHref, -1, 0, false, null);
        }
    }

    /** True if a shelf item has this path or this book id. */
    public static boolean isOnShelf(String pathOrId) {
        if (TextUtils.isEmpty(pathOrId)) {
            return false;
        }
        List<BookShelfItem> all = db().getAllItems();
        if (all != null) {
            for (BookShelfItem item : all) {
                if (pathOrId.equalsIgnoreCase(item.path) || pathOrId.equals(item.bookId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeFromShelf(String path) {
        db().deleteItem(path);
    }

    /** Drops the shelf entry of a file, the file stays. */
    public static void removeFile(File file) {
        removeFromShelf(file.getAbsolutePath());
    }

    /** Deletes a folder entry; with children, its items go too. */
    public static void deleteFolder(String path, boolean withChildren) {
        BookShelfItem folder = db().queryBookByPath(path);
        if (withChildren && folder != null) {
            for (BookShelfItem child : listItems(folder.getCategory(), true)) {
                if (child.isFolder()) {
                    deleteFolder(child.path, true);
                } else {
                    db().deleteItem(child.path);
                }
            }
        }
        db().deleteItem(path);
    }

    public static void clearNewFlag(String path) {
        BookShelfItem item = db().queryBookByPath(path);
        if (item != null && item.importType != BookshelfImportType.NONE) {
            item.importType = BookshelfImportType.NONE;
            db().saveItem(item);
        }
    }

    /**
     * Puts book files in the storage folder that are not on the shelf yet on it, and has the shown
     * shelf reload when it added any: the shelf may have listed its books before they were added.
     */
    public static boolean scan() {
        boolean dirty = BookPathUtil.scanDirectory(new File(StorageUtils.ensureStorageDir()), new BookFileFilter(ResourceUtil.getStringArray(R.array.bookShelfFilter),
                ResourceUtil.getStringArray(R.array.bookShelfIncludeFolder), ResourceUtil.getStringArray(R.array.list_file)));
        BookShelfActivity shelf = BookShelfActivity.current;
        if (dirty && shelf != null) {
            shelf.sendRefreshMessage();
        }
        return dirty;
    }

    /** Frees the cover images held in memory. */
    public static void release() {
        DrawablePulloverHolder.clearPulloverMemory();
    }

    private static SharedPreferences keyPrefs() {
        return ApplicationInit.appContext.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the record key of a book file. */
    public static void setKey(String path, String key) {
        keyPrefs().edit().putString(path, key).apply();
    }

    public static void clearKey(String path) {
        keyPrefs().edit().remove(path).apply();
    }

    /** Shows the item's own cover file, else its cover address. */
    public static void loadCover(ImageView view, BookShelfItem item) {
        if (view == null || item == null) {
            return;
        }
        String cover = !TextUtils.isEmpty(item.customCoverPath) ? item.customCoverPath
                : item.coverPath != null && new File(item.coverPath).exists() ? item.coverPath
                : !TextUtils.isEmpty(item.imgUrl) ? item.imgUrl : item.coverUrl;
        if (!TextUtils.isEmpty(cover)) {
            DrawablePulloverHolder.getPullover().pullForImageView(cover, view);
        }
    }
}
