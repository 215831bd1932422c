/*
 * Saves an online book as a local .ndl zip archive and reads such archives back. doSaveBook
 * downloads the book's info record, rewrites it as BookInfo.xml, gets a cover from the cached
 * image map or the network, zips both into a .tmp file, renames it to the .ndl path and registers
 * it on the bookshelf; a per-book temp directory holds the intermediate files and is emptied in
 * finally. The reading side (readBookInfo, findBookFile, containsBook, toBookItem) unzips
 * BookInfo.xml through the native UnZip and parses it with DOM. Shared static state is bookCache
 * (resource id to cover URL) and sourceParams (query keys reset by normalizeReadUrl).
 */
package com.tormelin.bookread.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookFileFilter;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.XmlUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.mutil.NumberUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zip.ZipJNIInterface;

import app.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.zip.ZipEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BookSaver {

    /**
     * Subdirectory under storage that holds the per-book working directories and the shared
     * BookInfo.xml and ndlCover.jpg extraction targets.
     */
    public static final String TEMP_DIR = "temp";
    /**
     * Buffer size in bytes for the zip output stream and for the file copy in addFileToZip.
     */
    private static int bufferSize = 8192;
    /**
     * Zero-length array used only as a monitor: saveBookAfterWait threads wait on it for up to 2
     * s, then save while holding it, so delayed saves finish one at a time.
     */
    private static byte[] lock = new byte[0];
    /**
     * Maps a resource id to a cover image URL; putBookCache fills it and copyCachedCover turns the
     * URL into a local image file name.
     */
    private static HashMap<String, String> bookCache = new HashMap<String, String>();
    /**
     * Query keys whose presence marks a read URL for normalization, each mapped to the value
     * normalizeReadUrl writes in place of the original.
     */
    private static Map<String, String> sourceParams = new HashMap<String, String>();

    static {
        // Filled once at class load, before containsParam or normalizeReadUrl can read it.
        sourceParams.put(ReadStatReporter.KEY_DSTAT, ReadStatReporter.DEFAULT_DSTAT);
        sourceParams.put("source", "0");

        // Loads the native library behind ZipJNIInterface.UnZip, which readBookInfo, extractCover
        // and ensureCover depend on.
        AppUtil.loadNativeLibrary("unzip");
    }

    /**
     * This is a plain substring test on the whole URL, not on parameter names. For example, any
     * URL containing the text "source" anywhere matches. A null URL throws inside the try, so the
     * result is false.
     */
    private static boolean containsParam(String readUrl) {
        try {
            Set<String> paramKeys = sourceParams.keySet();
            for (String key : paramKeys) {
                if (readUrl.contains(key)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only when a cached URL exists for resId and its local file under Images/ exists
     * and is non-empty, after copying it to the target. Otherwise it returns false, and doSaveBook
     * then downloads the cover.
     */
    public static boolean copyCachedCover(String resId, String targetCoverPath) {
        if (!TextUtils.isEmpty(resId) && bookCache != null && bookCache.containsKey(resId)) {
            String path = StorageUtils.resolveFullPath(String.format("Images/%1$s", BookPathUtil.getImageFileName(bookCache.get(resId))));
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                FileUtil.copyFile(path, targetCoverPath);
                return true;
            }
        }

        return false;
    }

    public static void saveBook(boolean isVip, String bookName, String resId, int resType, String readUrl, int channelId, int bookId) {
        // Plain entry point: always marks the book as new-online and passes no extra server data.
        saveBookInBackground(isVip, bookName, resId, resType, readUrl, channelId, bookId, true, "");
    }

    /**
     * 在主线程调用时转到工作线程执行保存操作
     *
     * @param isVip        是否会员
     * @param bookName     图书名称
     * @param resId        图书id
     * @param resType      图书类型
     * @param readUrl      图书地址
     * @param isNewOnline  是否标记为新上线
     * @param extraInfo    服务器返回的额外数据，保存到本地数据库
     */
    public static void saveBookInBackground(final boolean isVip, final String bookName, final String resId,
                                            final int resType, final String readUrl, final int channelId,
                                            final int bookId, final boolean isNewOnline, final String extraInfo) {
        // On the main thread the save runs on a new plain thread. Otherwise it runs inline, so the
        // caller blocks until the archive is written or the save is abandoned.
        boolean isOnUiThread = AppUtil.isRunningOnMainThread();
        if (isOnUiThread) {
            new Thread() {
                @Override
                public void run() {
                    doSaveBook(isVip, bookName, resId, resType, readUrl, isNewOnline, extraInfo);
                }
            }.start();
        } else {
            doSaveBook(isVip, bookName, resId, resType, readUrl, isNewOnline, extraInfo);
        }
    }

    /**
     * @param isVip        是否会员
     * @param bookName     图书名称
     * @param resId        图书id
     * @param resType      图书类型
     * @param readUrl      图书在线阅读地址
     * @param isNewOnline  是否标记为新上线
     * @param extraInfo    服务器返回的额外数据，保存到本地数据库
     */
    public static void doSaveBook(final boolean isVip, final String bookName, final String resId, int resType, String readUrl, final boolean isNewOnline, String extraInfo) {
        // Empty name or id, or resType -1, ends the save silently. There is no return value, so
        // callers see success only through the shelf.
        if (bookName == null || bookName.equals("")) return;
        if (resId == null || resId.equals("")) return;
        if (resType == -1) return;

        final String bookPath = StorageUtils.basePath + StorageUtils.getSubDirName();
        // Non-VIP saves stop if any .ndl under the storage root, searched recursively, already has
        // the same id and type. VIP saves go on and may replace the existing file below.
        if ((!isVip) && containsBook(bookPath, resId, "" + resType)) return;

        File coverFile = null;
        // 先使用传入的书名，读取图书信息后改为服务器返回的书名
        String name = toBookFileName(bookName);

        // Builds the request URL for numbered request 40004 with resId as its only appended
        // parameter.
        NetWriter writer = new NetWriter();
        writer.append("resId", resId);
        String url = writer.url(40004);
        // Keyed by the provisional name, so an earlier valid download under the same name is
        // reused instead of fetched again.
        String infoPath = getTempBookInfoPath(name);
        // The download runs only when the cached info file is missing or unparsable. After a
        // failure, the partial file is deleted and the download is retried once; a second failure
        // abandons the save.
        if (isBookInfoInvalid(infoPath) && (DownloadManager.getInstance().download(url, infoPath, true, -1).getCode() != 0)) {
            File filet = new File(infoPath);
            if (filet.exists()) {
                filet.delete();
            }
            //重试一次
            if (DownloadManager.getInstance().download(url, infoPath, true, -1).getCode() != 0) {
                File file = new File(infoPath);
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
        }

        int chapterNum = 0;
        try {
            // A non-success result state returns here. At this point, name is still the
            // provisional one, so the finally block clears the directory that holds
            // TempBookInfo.xml.
            ProtocolData.BookBasicInfo bookData = ProtocolData.getInstance().new BookBasicInfo(FileUtil.readFileBytes(new File(infoPath)));
            if (bookData.resultState != BaseNdData.RESULT_SUCCSSED) return;

            // From here on, every path and the final cleanup use the server's book name rather
            // than the caller's.
            name = toBookFileName(bookData.bookName);
            String author = bookData.authorName;
            String imageUrl = bookData.imgUrl;
            String introduction = bookData.introduce;
            String updatetime = bookData.updatetime;
            chapterNum = bookData.chapterNum;
            long time = 0;

            // A string that does not match yyyy-MM-dd HH:mm:ss throws ParseException, which lands
            // in the outer catch and abandons the save.
            if (!TextUtils.isEmpty(updatetime)) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sf.parse(updatetime);
                time = date.getTime() / 1000;
            }

            // The tag names written here are the ones readBookInfo reads back. Serializer errors
            // are only logged, so a partial document may still be written to disk.
            XmlSerializer xs = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                xs.setOutput(sw);
                xs.startDocument("UTF-8", null);
                xs.startTag("", "data");
                {
                    xs.startTag("", "bookname");
                    xs.text(bookData.bookName);
                    xs.endTag("", "bookname");

                    xs.startTag("", "author");
                    xs.text(author);
                    xs.endTag("", "author");

                    // The id is stored under bookId, which findBookFile, containsBook and the
                    // collision check compare against resId.
                    xs.startTag("", "bookId");
                    xs.text(resId);
                    xs.endTag("", "bookId");

                    xs.startTag("", "resType");
                    xs.text(String.valueOf(resType));
                    xs.endTag("", "resType");

                    xs.startTag("", "imgUrl");
                    xs.text(imageUrl);
                    xs.endTag("", "imgUrl");

                    xs.startTag("", "readUrl");
                    // First resets source parameters, then drops a trailing guid segment when
                    // present.
                    String newReadUrl = normalizeReadUrl(readUrl);
                    // 去掉地址末尾的 guid 段
                    int index = newReadUrl.lastIndexOf(",");
                    // Example: "x(p?a=1,guid:9)" gives index at the last comma, and suffix is
                    // ",guid:9" because the final ")" is excluded. Replacing it yields "x(p?a=1)".
                    // Without a comma, or when the last segment has no "guid:", the URL is written
                    // unchanged.
                    if (index > -1) {
                        String suffix = newReadUrl.substring(index, newReadUrl.length() - 1);
                        if (suffix.contains("guid:")) {
                            String tempUrl = newReadUrl.replace(suffix, "");
                            xs.text(tempUrl);
                            LogUtil.debug("readUrl: " + newReadUrl);
                            LogUtil.debug("newReadUrl: " + tempUrl);
                        } else {
                            xs.text(newReadUrl);
                        }
                    } else {
                        xs.text(newReadUrl);
                    }
                    xs.endTag("", "readUrl");

                    xs.startTag("", "introduction");
                    xs.text(introduction);
                    xs.endTag("", "introduction");

                    xs.startTag("", "updatetime");
                    xs.text(updatetime);
                    xs.endTag("", "updatetime");

                    xs.startTag("", "chapternum");
                    xs.text("" + chapterNum);
                    xs.endTag("", "chapternum");
                }
                xs.endTag("", "data");
                xs.endDocument();
            } catch (Exception e) {
                LogUtil.error(e);
            }

            String xml = sw.toString();

            // Written inside the book's own temp directory, using the safe form of the server
            // name, so it is cleaned up with that directory.
            String xmlPath = StorageUtils.getFilePath("/" + TEMP_DIR + "/" + toSafeName(name) + "/BookInfo.xml", 20 * 1024 * 1024);
            File bookInfoFile = new File(xmlPath);

            FileOutputStream fos = null;
            try {
                // Parent directories are created first, because FileOutputStream cannot create
                // them.
                if (!bookInfoFile.exists()) {
                    bookInfoFile.getParentFile().mkdirs();
                }

                fos = new FileOutputStream(bookInfoFile);
                fos.write(xml.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtil.debug(e);
            } finally {
                IoUtil.closeQuietly(fos);
            }

            // If the write failed and no file exists, the save stops here; the finally block still
            // clears the temp directory.
            if (!bookInfoFile.exists()) return;

            String ndlPath = getNdlPath(name);
            String cover = StorageUtils.resolveFullPath("/temp/" + name + "/cover.jpg");
            // Three cases. In the first, an existing archive lies outside the storage directory
            // (case-insensitive prefix test) or the user is VIP, and the old file is deleted so it
            // can be overwritten. In the second, it lies inside the directory, and its BookInfo
            // decides the outcome. In the third, no archive path exists, and the save continues
            // under the current name.
            if ((!TextUtils.isEmpty(ndlPath)
                    && !ndlPath.toLowerCase().startsWith(StorageUtils.ensureStorageDir().toLowerCase()))
                    || isVip) {
                // 删除已存在的同名文件
                while (!TextUtils.isEmpty(ndlPath)) {
                    // Deletes and re-resolves repeatedly; the loop ends once getNdlPath yields an
                    // empty result.
                    new File(ndlPath).delete();
                    ndlPath = getNdlPath(name);
                }
            } else if (!TextUtils.isEmpty(ndlPath)) {
                // A null info, meaning the archive could not be read, leaves the name unchanged,
                // so the new archive is written to the same path.
                BookInfo info = readBookInfo(ndlPath);
                if (info != null) {
                    // A stored resType that is not numeric makes parseInt throw, which abandons
                    // the save through the outer catch.
                    if (!(resId.equalsIgnoreCase(info.getBookId()))
                            || TextUtils.isEmpty(info.getResType())
                            || (resType != Integer.parseInt(info.getResType()))) {
                        // 同名的另一本书，书名后加序号
                        String newName = name;
                        // Suffixes count up from 1. For example, "Foo" tries "Foo1", then "Foo2",
                        // and so on, until getNdlPath or getExistingPath for that name's cover
                        // yields an empty result.
                        int i = 0;
                        while (!TextUtils.isEmpty(ndlPath) && !TextUtils.isEmpty(cover)) {
                            i++;
                            newName = name + i;
                            ndlPath = getNdlPath(newName);
                            cover = StorageUtils.getExistingPath("/temp/" + FileUtil.toSafeName(newName) + "/cover.jpg");
                        }
                        // The suffixed name now drives the cover path, the archive path and the
                        // final cleanup.
                        name = newName;
                    } else {
                        // 同一本书已保存
                        return;
                    }
                }
            }

            //下载封面
            String coverFilePath = StorageUtils.getFilePath("/" + TEMP_DIR + "/" + FileUtil.toSafeName(name) + "/cover.jpg", 20 * 1024 * 1024);
            // An existing non-empty cover is kept. Otherwise the cached copy is used, or else the
            // cover is downloaded with one retry, deleting the partial file after each failure. If
            // both attempts fail, the archive is built without a cover.
            coverFile = new File(coverFilePath);
            if (!coverFile.exists() || (coverFile.length() == 0)) {
                if (!copyCachedCover(resId, coverFilePath)) {
                    if (DownloadManager.getInstance().download(imageUrl, coverFilePath, true, -1).getCode() != 0) {
                        coverFile.delete();
                        if (DownloadManager.getInstance().download(imageUrl, coverFilePath, true, -1).getCode() != 0) {
                            coverFile.delete();
                        }
                    }
                }
            }
            // Recomputed because the name may have gained a suffix or the old file may have been
            // deleted above.
            ndlPath = getNdlPath(name);

            try {
                // Writing to .tmp and renaming means the .ndl path only appears once the zip is
                // closed. A failure on BookInfo.xml deletes the .tmp and rethrows to the catch
                // below, while a failure on the cover is only printed.
                String ndlTemp = ndlPath + ".tmp";
                File outFile = new File(ndlTemp);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile), bufferSize));

                try {
                    // An empty base puts BookInfo.xml and cover.jpg at the archive root, which is
                    // where readBookInfo and UnZip look for them.
                    addFileToZip(bookInfoFile, out, "");
                } catch (IOException e) {
                    IoUtil.closeQuietly(out);
                    outFile.delete();
                    throw e;
                }
                try {
                    if (coverFile.exists()) {
                        addFileToZip(coverFile, out, "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                out.close();
                outFile.renameTo(new File(ndlPath));

                //修改图片文件名
                String coverPath = BookPathUtil.getCoverPath(ndlPath);
                File coverFile2 = new File(coverPath);
                if (!coverFile2.exists()) {
                    coverFile.renameTo(coverFile2);

                    if (isNewOnline) {
                        // The flag is keyed by resId in a private preferences file. commit is
                        // synchronous, which is acceptable here because this code runs off the
                        // main thread.
                        SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
                        sp.edit().putBoolean(resId, true).commit();
                    }
                    // Extra server data is stored only when the book is newly added to the shelf.
                    if (!BookshelfManager.isOnShelf(ndlPath)) {
                        BookshelfManager.addToShelf(ndlPath, isNewOnline);
                        // 保存一些服务器返回的数据
                        if (!TextUtils.isEmpty(extraInfo)) {
                            DatabaseManager.getInstance().updateBookExtra(resId, extraInfo);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.debug(e);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            // Deletes the files directly inside the temp directory, then the directory itself.
            // File.delete fails on a non-empty directory, so a nested subdirectory would keep it
            // in place.
            String dir = StorageUtils.getExistingPath("/temp/" + name);
            LogUtil.error(dir);
            if (!TextUtils.isEmpty(dir)) {
                File temp = new File(dir);
                if (temp.isDirectory()) {
                    String[] children = temp.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(temp.getAbsolutePath() + "/" + children[i]).delete();
                    }
                }
                temp.delete();
            }
        }
    }

    public static void saveBookDelayed(final boolean isVip, final String bookName, final String resId, final int resType, final String readUrl) {
        // Delayed entry point that always marks the book as new-online.
        saveBookAfterWait(isVip, bookName, resId, resType, readUrl, true);
    }

    public static void saveBookAfterWait(final boolean isVip, final String bookName, final String resId, final int resType, final String readUrl, final boolean isNewOnline) {
        // The thread waits up to 2000 ms on the lock unless notified, then saves while still
        // holding it. Because this is not the main thread, doSaveBook runs inline inside the
        // monitor.
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {

                    try {
                        lock.wait(2000);
                    } catch (InterruptedException e) {
                        LogUtil.error(e);
                        // 被中断就重置中断状态
                        Thread.currentThread().interrupt();
                    }
                    // Passes -1 and 0 for the channel and book ids, with no extra info.
                    saveBookInBackground(isVip, bookName, resId, resType, readUrl, -1, 0, isNewOnline, "");
                }
            }
        }.start();
    }

    /**
     * Copies shelf item fields into a BookInfo, turning resType into a string. It returns null
     * when the item has no path or the file is missing.
     */
    public static BookInfo toBookInfo(BookshelfManager.BookShelfItem item) {
        BookInfo bookInfo = null;

        if (!TextUtils.isEmpty(item.path) && new File(item.path).exists()) {
            bookInfo = new BookInfo();
            bookInfo.setBookName(item.bookName);
            bookInfo.setAuthor(item.author);
            bookInfo.setBookId(item.bookId);
            bookInfo.setResType(String.valueOf(item.resType));
            bookInfo.setImgUrl(item.imgUrl);
            bookInfo.setReadUrl(item.readUrl);
            bookInfo.setIntroduction(item.introduction);
            bookInfo.setUpdateTime(item.updateTime);
            bookInfo.setChapterNum(item.chapterNum);
        }

        return bookInfo;
    }

    public static void addDownload(boolean isVip, String bookName, String resId, int resType, String readUrl, boolean isNewOnline) {
        // Same as saveBookAfterWait, with the caller choosing the new-online flag.
        saveBookAfterWait(isVip, bookName, resId, resType, readUrl, isNewOnline);
    }

    public static BookItem parse(String path) {
        // Same as toBookItem.
        return toBookItem(path);
    }

    public static void save(String resId, String picUrl) {
        // Same as putBookCache.
        putBookCache(resId, picUrl);
    }

    /**
     * Returns null when the path is empty, the file is missing, or the archive's BookInfo cannot
     * be read.
     */
    public static BookItem toBookItem(String path) {
        BookItem item = null;

        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            BookInfo bookInfo = readBookInfo(path);
            if (bookInfo != null) {
                // resType goes through parseIntOrDefault with 5 as the fallback.
                item = new BookItem(null, bookInfo.getBookId(), bookInfo.getBookName(), NumberUtil.parseIntOrDefault(bookInfo.getResType(), 5),
                        // 将绑定日期设置为当天0点
                        getTodayStartTime(), bookInfo.getImgUrl(), false, bookInfo.getIntroduction(), 0, "");
            }
        }

        return item;
    }

    public static String getNdlPath(String ndlName) {
        // Appends ".ndl" before resolving. An empty name gives null, which the collision loops in
        // doSaveBook treat as "no file".
        return TextUtils.isEmpty(ndlName) ? null : StorageUtils.resolveFullPath(ndlName + ".ndl");
    }

    public static String getTempBookInfoPath(String name) {
        // Per-book location of the raw downloaded info record, inside the directory that
        // doSaveBook's finally block clears.
        return StorageUtils.getFilePath("/temp/" + name + "/TempBookInfo.xml", 20 * 1024 * 1024);
    }


    /**
     * Depth-first search that returns the first .ndl whose stored id and type equal the arguments.
     * Any exception is logged and yields null. The filter arrays are reloaded from resources at
     * each directory level.
     */
    public static String findBookFile(String fromDir, String bookId, final String resType) {
        String ndlPath = null;

        try {
            File rootDir = new File(fromDir);
            String[] pathFilterForBookShelf = ResourceUtil.getStringArray(R.array.bookShelfFilter);
            String[] includeDir = ResourceUtil.getStringArray(R.array.bookShelfIncludeFolder);
            String[] includedFileExtensions = ResourceUtil.getStringArray(R.array.list_file);
            final BookFileFilter filter = new BookFileFilter(pathFilterForBookShelf, includeDir, includedFileExtensions);

            // Only entries that the shelf filter marks NeedDisplay are visited, for directories
            // and files alike.
            File fileList[] = rootDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return filter.filter(file) == BookFileFilter.FilterResult.NeedDisplay;
                }
            });

            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        String tempDir = findBookFile(file.getAbsolutePath(), bookId, resType);
                        if (!TextUtils.isEmpty(tempDir)) {
                            ndlPath = tempDir;
                            break;
                        }
                    } else if (isNdlFile(file.getName())) {
                        BookInfo info = readBookInfo(file.getAbsolutePath());
                        // Comparison is exact string equality. For example, a stored type "5" does
                        // not match " 5".
                        if (info != null && bookId.equals(info.getBookId()) && resType.equals(info.getResType())) {
                            ndlPath = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug(e);
        }

        return ndlPath;
    }

    public static String normalizeReadUrl(String readUrl) {
        if (containsParam(readUrl)) {
            // 去掉第一个逗号之后的内容
            if (readUrl.contains(",")) {
                readUrl = readUrl.substring(0, readUrl.indexOf(",")) + ")";
            }

            if (readUrl.toLowerCase().contains("ndaction")) {
                // 将查询串中的来源参数替换为默认值
                int start = readUrl.indexOf("(");
                // When "(" is missing or at index 0, the whole URL is parsed as the URI.
                String ndaction = start > 0 ? readUrl.substring(start + 1, readUrl.length() - 1) : readUrl;
                Uri uri = null;
                try {
                    uri = Uri.parse(ndaction);
                } catch (Throwable e) {
                    return readUrl;
                }

                // getQueryParameterNames is available only from API 11. On older systems, the
                // truncated URL is returned without the parameter rewrite.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Set<String> pNames = uri.getQueryParameterNames();
                    StringBuilder builder = new StringBuilder();
                    if (pNames != null) {
                        for (String pName : pNames) {
                            boolean contained = false;
                            Set<String> keys = sourceParams.keySet();
                            for (String key : keys) {
                                // Parameter names are lowercased before comparison, so only
                                // lowercase keys can match. A matched parameter keeps its original
                                // spelling but takes the default value.
                                if (pName.toLowerCase().equals(key)) {
                                    contained = true;
                                    String value = sourceParams.get(key);
                                    builder.append(String.format("&%s=%s", pName, value));
                                    break;
                                }
                            }

                            if (!contained) {
                                builder.append(String.format("&%s=%s", pName, uri.getQueryParameter(pName)));
                            }
                        }
                    }

                    // Strips the leading "&". If no parameters were collected, the read URL
                    // becomes the empty string.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(0);
                    }
                    if (builder.length() > 0) {
                        readUrl = readUrl.replace(uri.getQuery(), builder.toString());
                    } else {
                        readUrl = "";
                    }
                }
            }
        }

        return readUrl;
    }

    /**
     * Local midnight of the current day, in epoch seconds. For example, any moment on a given day
     * maps to that day's 00:00:00.
     */
    public static long getTodayStartTime() {
        Calendar calToday = Calendar.getInstance();

        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.MILLISECOND, 0);

        return calToday.getTimeInMillis() / 1000;
    }

    public static String toSafeName(String s) {
        // Characters that are invalid in file names are handled as follows: colon, question mark
        // and angle brackets become full-width look-alikes, and | \ " / * are removed. For
        // example, "A/B:C?" becomes "AB：C？". A null argument throws.
        return s.replace(":", "：").replace("|", "").replace("\\", "")
                .replace("\"", "").replace("/", "").replace("?", "？")
                .replace("*", "").replace("<", "《").replace(">", "》");
    }

    private static String toBookFileName(String s) {
        String fileName = toSafeName(s);
        // Names consisting only of "." or ".." would refer to a directory itself, so their dots
        // become full-width dots. For example, ".." becomes "．．".
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace(".", "．");
        }
        return fileName;
    }

    public static final boolean isNdlFile(String fileName) {
        // Case-insensitive, so "Book.NDL" also counts.
        return !TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".ndl");
    }

    /**
     * Unlike findBookFile, this walks every subdirectory with no shelf filter and only reports
     * whether a match exists.
     */
    public static boolean containsBook(String fromDir, String bookId, final String resType) {
        boolean ret = false;

        try {
            File rootDir = new File(fromDir);
            File fileList[] = rootDir.listFiles();

            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        ret = containsBook(file.getAbsolutePath(), bookId, resType);
                        if (ret) {
                            break;
                        }
                    } else if (isNdlFile(file.getName())) {
                        BookInfo info = readBookInfo(file.getAbsolutePath());
                        if (info != null && bookId.equals(info.getBookId()) && resType.equals(info.getResType())) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug(e);
        }

        return ret;
    }

    public static String extractCover(String ndlPath) {
        String coverName = "ndlCover.jpg";

        // Every call extracts to the same /temp/ndlCover.jpg and overwrites the previous result.
        // It returns that path on success and null otherwise.
        String coverPath = StorageUtils.resolveFullPath("/temp/" + coverName);
        File coverFile = new File(coverPath);
        if (!coverFile.exists()) {
            coverFile.getParentFile().mkdirs();
        }

        if (ZipJNIInterface.UnZip(ndlPath, "cover.jpg", coverPath, "GBK")) {
            return coverPath;
        }
        return null;
    }

    public static boolean ensureCover(String ndlPath, String coverPath) {
        boolean ret = true;
        File coverFile = new File(coverPath);

        // Extracts only when the target is missing or empty, and returns true if it is already
        // present. A native error gives false.
        if (!coverFile.exists() || (coverFile.length() == 0)) {
            try {
                ret = ZipJNIInterface.UnZip(ndlPath, "cover.jpg", coverPath, "GBK");
            } catch (Throwable e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static String buildReadUrl(String path) {
        // 将括号内地址的查询串拼接到默认地址上
        String readUrl = null;

        int start = path.indexOf('(');
        if (start > 0) {
            int end = path.lastIndexOf(')');
            if (end > start) {
                String prefix = path.substring(0, start);
                String suffix = path.substring(start + 1, end);
                int fIndex = suffix.indexOf("?");
                String query = suffix.substring(fIndex + 1, suffix.length());

                prefix += "(" + (NetWriter.getDefaultUrl().contains("?") ? NetWriter.getDefaultUrl() : NetWriter.getDefaultUrl() + "?");
                prefix += query;
                prefix += ")";

                readUrl = prefix;
            }
        }

        return readUrl;
    }

    /** 判断图书信息文件是否无效
     * @param path
     * @return	文件不存在或内容无效时返回 true */
    public static boolean isBookInfoInvalid(String path) {
        // Parses the file's bytes as a BookBasicInfo record and treats any result state other than
        // success as invalid; a missing file is also invalid.
        File file = new File(path);
        if (file.exists()) {
            byte[] content = FileUtil.readFileBytes(file);
            ProtocolData.BookBasicInfo bookBasicInfo = ProtocolData.getInstance().new BookBasicInfo(content);
            return bookBasicInfo.resultState != BaseNdData.RESULT_SUCCSSED;
        }
        return true;
    }

    /**
     * Synchronized because every call extracts to the same temp BookInfo.xml, so concurrent reads
     * would overwrite each other's file.
     */
    public static synchronized BookInfo readBookInfo(String ndlpath) {
        BookInfo bookInfo = null;

        if (!StringUtil.isEmpty(ndlpath)) {
            String path = StorageUtils.getFilePath("/" + TEMP_DIR + "/BookInfo.xml", 20 * 1024 * 1024);
            File fileTemp = new File(path);
            if (!fileTemp.exists()) {
                fileTemp.getParentFile().mkdirs();
            }

            try {
                // A missing entry or failed extraction leaves the result null.
                if (ZipJNIInterface.UnZip(ndlpath, "BookInfo.xml", path, "GBK")) {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = builder.parse(fileTemp);

                    if (doc != null) {
                        Element root = doc.getDocumentElement();

                        if (root != null) {
                            bookInfo = new BookInfo();
                            bookInfo.setBookName(XmlUtil.getElementText(root, "bookname"));
                            bookInfo.setAuthor(XmlUtil.getElementText(root, "author"));
                            bookInfo.setBookId(XmlUtil.getElementText(root, "bookId"));
                            bookInfo.setResType(XmlUtil.getElementText(root, "resType"));
                            bookInfo.setImgUrl(XmlUtil.getElementText(root, "imgUrl"));
                            // The stored readUrl's query is rebased onto the current default URL
                            // through buildReadUrl.
                            bookInfo.setReadUrl(buildReadUrl(XmlUtil.getElementText(root, "readUrl")));
                            bookInfo.setIntroduction(XmlUtil.getElementText(root, "introduction"));

                            String updatetime = XmlUtil.getElementText(root, "updatetime");
                            // A malformed time throws after bookInfo is created, so a partly
                            // filled object without update time or chapter count is returned.
                            if (!TextUtils.isEmpty(updatetime)) {
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sf.parse(updatetime);
                                if (date != null) {
                                    bookInfo.setUpdateTime(date.getTime() / 1000);
                                }
                            }
                            bookInfo.setChapterNum(NumberUtil.toInt(XmlUtil.getElementText(root, "chapternum")));
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bookInfo;
    }

    /**
     * Reads to the end in 1 KB chunks and closes the given stream before returning. An empty
     * stream yields an empty array.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        is.close();
        return outSteam.toByteArray();
    }

    public static void putBookCache(String resId, String picUrl) {
        // Empty ids or URLs are ignored, and a later URL for the same id replaces the earlier one.
        if (bookCache != null && !TextUtils.isEmpty(resId) && !TextUtils.isEmpty(picUrl)) {
            bookCache.put(resId, picUrl);
        }
    }

    /** 添加目录中的文件到ZIP输出流中
     * @param file 文件目录中的一个文件
     * @param out	ZIP输出流
     * @param base ZIP包中需要归档的上级目录
     * @throws IOException
     * @throws FileNotFoundException */
    private static void addFileToZip(File file, ZipOutputStream out, String base) throws FileNotFoundException, IOException {
        // An empty or blank base gives just the file name; otherwise the name is base + separator
        // + file name.
        String name = base + (base.trim().length() == 0 ? "" : File.separator) + file.getName();
        // Re-decodes the name's ISO-8859-1 bytes as GB2312. ASCII names such as BookInfo.xml pass
        // through unchanged.
        name = new String(name.getBytes("8859_1"), "GB2312");
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            // Directories are added recursively, with their own name as the base for their
            // children.
            for (File temp : list) {
                addFileToZip(temp, out, name);
            }
        } else {
            BufferedInputStream bis = null;
            try {
                byte[] buffer = new byte[bufferSize];
                bis = new BufferedInputStream(new FileInputStream(file), bufferSize);
                // The Ant ZipEntry subclasses java.util.zip.ZipEntry, so ZipOutputStream accepts
                // it.
                ZipEntry entry = new ZipEntry(name);
                out.putNextEntry(entry);
                int read = 0;
                while ((read = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.closeEntry();
            } catch (Throwable e) {
                // Any failure is wrapped as IOException, which lets doSaveBook delete the partial
                // archive when BookInfo.xml cannot be added.
                throw new IOException(e);
            } finally {
                IoUtil.closeQuietly(bis);
            }
        }
    }

}
