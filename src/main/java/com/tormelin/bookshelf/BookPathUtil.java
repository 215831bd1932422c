package com.tormelin.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.database.BookShelfDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.database.ReadRecordDatabase;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.home.Changdu;

import app.storage.StorageUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Paths, names and file operations of shelf books. */
public class BookPathUtil {

    private static final String PREFS = "bookshelf_guide";
    private static final String KEY_GUIDE = "shelf_guide_shown";

    public static void init() {
        StorageUtils.ensureStorageDir();
    }

    /** The file name without its folder and extension. */
    public static String nameFromFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A path or file name shown as a book name: no folder, no book extension. */
    public static String formatName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String lower = name.toLowerCase();
        String[] exts = ResourceUtil.getStringArray(R.array.list_file);
        for (String ext : exts) {
            if (lower.endsWith(ext)) {
                return nameFromFile(name);
            }
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The reading data file kept beside a book file. */
    public static String getDatPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".dat";
    }

    /** The cover image kept beside a book file. */
    public static String getCoverPath(String path) {
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".jpg";
    }

    /** A file name made from an address: the MD5 of it in hex. */
    public static String getFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return toFileName(url);
        }
    }

    /** The last part of an image address, without its query. */
    public static String getImageFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? getFileName(url) : toFileName(name);
    }

    /** Replaces the characters a file name can not hold. */
    public static String toFileName(String key) {
        return key.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** Shows the item's name, cut to the width. */
    public static void setBookName(BookShelfItem item, TextView view, int width) {
        if (view == null || item == null) {
            return;
        }
        String name = !TextUtils.isEmpty(item.name) ? item.name : nameFromFile(item.path);
        name = name == null ? "" : name;
        view.setText(width > 0 ? TextUtils.ellipsize(name, view.getPaint(), width, TextUtils.TruncateAt.END) : name);
    }

    /**
     * The folders the selected items can move to: every shelf folder but the current one and the
     * selected ones.
     */
    public static List<BookShelfItem> buildFolderList(List<BookShelfItem> selected, String category) {
        List<BookShelfItem> folders = new ArrayList<BookShelfItem>();
        List<BookShelfItem> all = DatabaseManager.getBookShelfDatabase().getAllItems();
        if (all != null) {
            for (BookShelfItem item : all) {
                if (item.isFolder() && !item.getCategory().equalsIgnoreCase(category)
                        && (selected == null || !selected.contains(item))) {
                    folders.add(item);
                }
            }
        }
        return folders;
    }

    /**
     * Takes the item off the shelf and deletes its file; a folder goes with its items. Unless
     * keepHistory, its reading history and records go too.
     */
    public static void saveItemHistory(BookShelfItem item, ReadRecordDatabase readDB, ReadingDatabase db, boolean keepHistory) {
        if (item.isFolder()) {
            for (BookShelfItem child : BookshelfManager.listItems(item.getCategory(), true)) {
                saveItemHistory(child, readDB, db, keepHistory);
            }
        } else {
            if (!keepHistory) {
                readDB.deleteFile(item.path);
                db.deleteHistoryByFile(item.path);
            }
            File file = item.getFile();
            if (file.isFile()) {
                file.delete();
            }
        }
        DatabaseManager.getBookShelfDatabase().deleteItem(item.path);
    }

    /** Deletes a book file with its shelf entry, reading records and history. */
    public static void deleteBook(File book, ReadRecordDatabase readDB, ReadingDatabase db) {
        String path = book.getAbsolutePath();
        readDB.deleteFile(path);
        db.deleteHistoryByFile(path);
        book.delete();
        DatabaseManager.getBookShelfDatabase().deleteItem(path);
    }

    /** The absolute path of a shelf path given relative to the storage folder. */
    public static String normalizePath(String path) {
        return StorageUtils.resolveFullPath(path);
    }

    /** Asks the launcher to pin a shortcut that opens the book in the reader. */
    public static void openItemMenu(Context context, BookShelfItem item) {
        if (item == null || item.isFolder() || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(context).withAutoJump(true).build();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("absolutePath", item.path);
        String name = TextUtils.isEmpty(item.name) ? nameFromFile(item.path) : item.name;
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "book_" + getFileName(item.path))
                .setShortLabel(name).setIcon(IconCompat.createWithResource(context, R.drawable.shelf_default_cover))
                .setIntent(intent).build();
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    public static void renameBookFile(BookShelfItem item, String oldPath, String newPath) {
        File file = new File(oldPath);
        if (file.exists()) {
            file.renameTo(new File(newPath));
        }
        DatabaseManager.getBookShelfDatabase().updatePath(oldPath, newPath);
        item.key = newPath;
        DatabaseManager.getBookShelfDatabase().saveItem(item);
        DatabaseManager.getReadRecordDatabase().renameBook(oldPath, newPath);
    }

    /** Renames a folder entry and moves its items to the new category. */
    public static void renameFolder(BookShelfItem item, String oldCategory, String oldPath) {
        BookShelfDatabase db = DatabaseManager.getBookShelfDatabase();
        List<BookShelfItem> children = BookshelfManager.listItems(oldCategory, true);
        db.updatePath(oldPath, item.path);
        db.saveItem(item);
        for (BookShelfItem child : children) {
            updateGroup(child, item.getCategory(), db);
        }
    }

    public static void moveItemToFolder(List<BookShelfItem> items, int index, String category, BookShelfDatabase db) {
        updateGroup(items.get(index), category, db);
    }

    /** Moves the item to another category. */
    public static void updateGroup(BookShelfItem item, String category, BookShelfDatabase db) {
        item.category = category;
        item.lastModified = System.currentTimeMillis();
        db.saveItem(item);
    }

    /** Adds the book files under root that are not on the shelf yet; true if any was added. */
    public static boolean scanDirectory(File root, BookFileFilter filter) {
        boolean dirty = false;
        File[] files = root.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (filter.filter(file) != BookFileFilter.FilterResult.NeedDisplay) {
                continue;
            }
            if (file.isDirectory()) {
                dirty |= scanDirectory(file, filter);
            } else if (!BookshelfManager.isOnShelf(file.getAbsolutePath())) {
                BookshelfManager.addBook(file.getAbsolutePath());
                dirty = true;
            }
        }
        return dirty;
    }

    public static boolean isShelfGuideShown(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_GUIDE, false);
    }

    public static void markShelfGuide(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_GUIDE, true).apply();
    }

    /** Brings the shelf tab forward once the guide closes. */
    public static void showShelfGuide(Changdu home) {
        if (home != null) {
            home.selectTab(R.id.changdu_tab_book_shelf);
        }
    }
}
