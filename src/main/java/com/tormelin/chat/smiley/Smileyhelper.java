/*
 * Loads smiley definitions into one shared cache and turns bracketed smiley tags in chat text into
 * image spans. loadInBackground builds a SmileyCache off the main thread from the built-in icon
 * names, the ini files in the smiley image directory and the database list. It downloads and
 * unzips an image archive when that directory holds five entries or fewer, then publishes the
 * cache through the volatile field. Until then lookups find nothing. Text methods find tag pairs,
 * resolve each with findSmiley and attach a SmileySpan whose drawable comes from resources, then
 * the image file, then a built-in fallback.
 */
package com.tormelin.chat.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.WorkerThread;

import image.FileDrawable;
import app.storage.StorageUtils;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.ChatPatterns;
import com.tormelin.common.BitmapUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.DownloadManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.CipherHelper;
import com.tormelin.utilfile.file.FileUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 对表情图片的操作的各个方法
 */
@SuppressLint("UseSparseArrays")
public class Smileyhelper {

    /**
     * Created on the first getInstance call; creating it loads nothing, so the cache stays null
     * until loadInBackground finishes.
     */
    private static Smileyhelper instance;

    /**
     * 缓存下来的表情，这些表情多是动态下载下来的类型
     */
    private volatile SmileyCache cache = null;

    /**
     * 表情图片的存放目录
     */
    public static final String SMILEY_IMAGE_DIR = "smiley_image/1/";

    private static final String DEFAULT_THEME_KEY = "1";

    /**
     * 表情ID，标识从网络获取的表情列表
     */
    public static final int TYPE_REMOTE = 0;

    /**
     * 表情ID，标识本地表情列表
     */
    public static final int TYPE_LOCAL = 1;

    /**
     * 表情每页的个数
     */
    public static final int SMILEYS_PER_PAGE = 21;

    // 默认页面请求的代码
    public static final int DEFAULT_REQUEST_CODE = 2157;

    // 表情列表的多少行
    public final static int ROW_COUNT = 4;
    // 表情列表的多少列
    public final static int COLUMN_COUNT = 7;

    /**
     * 20 dp converted to pixels; used as the square bounds of every smiley drawable placed in text
     * or in the panel.
     */
    private int imageSize = AppUtil.dpToPxFrame(20.0F);

    /**
     * One loaded snapshot of smiley data. localList holds the built-in entries followed by ini
     * entries, allList starts as a copy of localList and gains entries added after a download,
     * iniList holds both ini files' entries and remoteList comes from the database. textIndex and
     * the two drawable maps start null and are created by buildTextIndex and the getFileDrawable
     * methods.
     */
    public static class SmileyCache {
        /**
         * 系统中所有的表情列表,包括remotePic数据中的所有文件
         */
        private List<SmileyInfo> allList;

        /**
         * 系统中ini文件中的表情列表,包括本地和网络获取到的
         */
        private List<SmileyInfo> iniList;

        /**
         * 此处存放网络获取到的 ,并且remote不存放图片
         */
        private List<SmileyInfo> remoteList;

        /**
         * 此处存放本地的 ,并且local不存放图片
         */
        private List<SmileyInfo> localList;

        /**
         * 保存解析出来的数据
         */
        private Map<String, SmileyInfo> textIndex;

        // 正常大小图片缓存
        private HashMap<String, SoftReference<Drawable>> normalDrawableCache;

        // 表情面板使用的图片缓存
        private HashMap<String, SoftReference<Drawable>> altDrawableCache;

        public SmileyCache() {
            allList = new ArrayList<SmileyInfo>();
            iniList = new ArrayList<SmileyInfo>();
            remoteList = new ArrayList<SmileyInfo>();
            localList = new ArrayList<SmileyInfo>();
        }
    }

    private Smileyhelper() {
    }

    /**
     * 加载缓存
     *
     * @return 加载出的缓存
     */
    @WorkerThread
    private static SmileyCache loadCache() {
        // Order matters: the database list first, then initCache builds the other lists from
        // whatever is on disk, then the directory is created and the archive fetched only when it
        // is short of files; the download adds its entries to this same cache.
        String mDir = StorageUtils.resolveFullPath(SMILEY_IMAGE_DIR);
        SmileyCache cache = new SmileyCache();
        cache.remoteList = DatabaseManager.getInstance().querySmileys();
        initCache(cache, mDir);
        File file = new File(mDir);
        file.mkdirs();
        try {
            // 目录中的文件不足时下载资源文件的镜像
            if (!file.isDirectory() || file.listFiles().length <= 5) {
                downloadSmileys(cache, mDir);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return cache;
    }

    private static void markDeleteEntries(SmileyCache cache) {
        if (cache.allList != null) {
            for (SmileyInfo entry : cache.allList) {
                // Empty text makes the list scans in findInAllList and findInRemoteList skip the
                // delete icon, so no tag resolves to it there.
                if (entry.iconName.equals("smiley_del")) {
                    entry.text = "";
                }
            }
        }
    }

    private static void downloadSmileys(SmileyCache cache, String mDir) {
        // 先创建.nomedia文件
        File tmpnomedia = new File(mDir + ".nomedia");
        if (!tmpnomedia.isFile()) {
            try {
                tmpnomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 下载文件流程开始
        String zipPath = mDir + "smiley_image.zip";
        // The download runs on the calling thread; any non-zero result code ends here and leaves
        // the cache as initCache built it.
        int result = DownloadManager.newInstance(DownloadHolder.RequestMethod.get)
                .download(AppConstants.smileyImageZipUrl, zipPath, true, -1).getResultCode();
        if (result != 0) {
            return;
        }
        ZipExtractor zipExtractor = null;
        try {
            zipExtractor = new ZipExtractor(zipPath);
            zipExtractor.unzip(SMILEY_IMAGE_DIR);

            // Parses the freshly unzipped ini files; the chosen entries are appended to localList
            // by mergeIniEntries and to allList and textIndex here, where an existing text key is
            // overwritten.
            List<SmileyInfo> list = mergeIniEntries(cache, mDir);
            cache.allList.addAll(list);
            for (SmileyInfo entry : list) {
                cache.textIndex.put(entry.text, entry);
            }
            markDeleteEntries(cache);
        } catch (Exception e) {
            LogUtil.printError(e);
        } finally {
            IoUtil.closeQuietly(zipExtractor);
        }
        // Once the download succeeded, the archive is deleted whether or not unzipping or parsing
        // worked.
        try {
            File file = new File(zipPath);
            if (file.isFile()) {
                FileUtil.delete(file);
            }
        } catch (Throwable throwable) {
            LogUtil.printError(throwable);
        }
    }

    /**
     * 读取downsmiley.ini和downsmiley1.ini两个文件
     * 这两个文件的结构是<br>
     * :(=face_hum.png <br>
     * :)=face_smile1.png <br>
     * :D=face_laugh.png <br>
     * ini列表中downsmiley.ini中的在前，downsmiley1.ini中的在后<br>
     * 若downsmiley1.ini中有内容则返回其内容，否则返回downsmiley.ini中的内容<br>
     */
    public static List<SmileyInfo> mergeIniEntries(SmileyCache cache, String mDir) {
        List<SmileyInfo> list = new ArrayList<SmileyInfo>();

        // 1. 用第一个文件名读出所有的entry
        List<SmileyInfo> preferredEntries = parseIniFile(mDir + "/downsmiley1.ini", true, mDir);
        // 2. 用第二个文件名读出所有的entry记在一个list中
        List<SmileyInfo> fallbackEntries = parseIniFile(mDir + "/downsmiley.ini", false, mDir);

        // iniList is rebuilt on each call with downsmiley.ini entries first, while localList is
        // only appended to, never cleared.
        cache.iniList.clear();
        cache.iniList.addAll(fallbackEntries);
        cache.iniList.addAll(preferredEntries);

        // Only one file feeds localList and the result: downsmiley1.ini when it yields any entry,
        // else downsmiley.ini. With 3 entries in the first and 40 lines in the second, localList
        // gains 3 while iniList holds 45, including two delete markers.
        if (preferredEntries.size() > 0) {
            cache.localList.addAll(preferredEntries);
            list.addAll(preferredEntries);
        } else {
            cache.localList.addAll(fallbackEntries);
            list.addAll(fallbackEntries);
        }
        return list;
    }

    /**
     * 读文件的内容，读成SmileyInfo集合，
     * 原始数据的格式，如:$=face_zhou.png
     *
     * @param pathname      smiley文件的路径
     * @param skipFirstLine 是否跳过第一行数据
     */
    public static List<SmileyInfo> parseIniFile(String pathname, boolean skipFirstLine, String mDir) {
        List<SmileyInfo> list = new ArrayList<SmileyInfo>();
        BufferedReader reader = null;
        try {
            File file = new File(pathname);
            // A missing file gives an empty list rather than an error.
            if (!file.isFile()) {
                return list;
            }
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int count = 0;
            SmileyInfo smileyEntry = null;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // 跳过第一行
                if (skipFirstLine) {
                    skipFirstLine = false;
                    continue;
                }
                // Blank lines are neither parsed nor counted toward the delete-icon interval.
                if (TextUtils.isEmpty(tempString))
                    continue;
                count++;
                // Splits at the first '=': ':)=face_smile1.png' gives text ':)' and icon
                // 'face_smile1.png'. A non-blank line without '=' makes substring throw, and the
                // catch below returns the entries read before it.
                String text = tempString.substring(0, tempString.indexOf("="));
                String iconName = tempString.substring(tempString.indexOf("=") + 1);
                smileyEntry = new SmileyInfo();
                smileyEntry.iconName = iconName;
                smileyEntry.text = text;
                // The path is the directory plus the icon name, so mDir must end with a path
                // separator.
                smileyEntry.path = mDir + iconName;
                list.add(smileyEntry);

                // After every 20 counted entries a delete entry with empty text and no path is
                // added, so 20 smileys plus it make 21, the adapter's page size; 45 lines give 47
                // entries.
                if (count == 20) {
                    //每20个表情之后，插入删除Icon
                    smileyEntry = new SmileyInfo();
                    smileyEntry.iconName = "smiley_del";
                    smileyEntry.text = "";
                    list.add(smileyEntry);
                    count = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * 获取资源文件的drawable
     *
     * @param imgPath
     * @return
     */
    private Drawable getFileDrawable(String imgPath) {
        // Returns null for an empty path, an unloaded cache or a missing or empty file. A cached
        // drawable is reused only while its soft reference is alive and BitmapUtil does not report
        // it invalid; otherwise the file is loaded again and the map entry replaced.
        if (StringUtil.isEmpty(imgPath))
            return null;
        if (cache == null)
            return null;
        if (cache.normalDrawableCache == null) {
            cache.normalDrawableCache = new HashMap<String, SoftReference<Drawable>>();
        }

        if (cache.normalDrawableCache.get(imgPath) != null && !BitmapUtil
                .isInvalid(cache.normalDrawableCache.get(imgPath).get()))
            return cache.normalDrawableCache.get(imgPath).get();

        File file = new File(imgPath);
        if (!file.exists() || file.length() <= 0)
            return null;
        // Bounds are set here, so callers use a file drawable as returned.
        Drawable d = new FileDrawable(imgPath, 0, 0, 0);
        d.setBounds(0, 0, imageSize, imageSize);
        cache.normalDrawableCache.put(imgPath, new SoftReference<Drawable>(d));
        return d;
    }

    /**
     * 获取资源文件的drawable
     *
     * @param imgPath
     * @return
     */
    private Drawable getFileDrawableAlt(String imgPath) {
        // Same lookup as getFileDrawable but with its own map, so the panel and message text get
        // separate Drawable instances for one path.
        if (StringUtil.isEmpty(imgPath))
            return null;
        if (cache == null)
            return null;
        if (cache.altDrawableCache == null) {
            cache.altDrawableCache = new HashMap<String, SoftReference<Drawable>>();
        }

        if (cache.altDrawableCache.get(imgPath) != null && !BitmapUtil
                .isInvalid(cache.altDrawableCache.get(imgPath).get()))
            return cache.altDrawableCache.get(imgPath).get();

        File file = new File(imgPath);
        if (!file.exists() || file.length() <= 0)
            return null;
        Drawable d = new FileDrawable(imgPath, 0, 0, 0);
        d.setBounds(0, 0, imageSize, imageSize);
        cache.altDrawableCache.put(imgPath, new SoftReference<Drawable>(d));
        return d;
    }

    /**
     * 外部的应用想要用到本类中的方法，那么就用到这个类的实例，只是
     * 用的一次，那么就没有必要去调用load，因为这样会耗费不少资源，
     *
     * @return
     */
    public static Smileyhelper getInstance() {
        // Only creates the object; loadInBackground must run before any lookup returns data.
        if (instance == null) {
            instance = new Smileyhelper();
        }
        return instance;
    }

    /**
     * 在ini表情列表中查找对应的表情
     *
     * @param text
     * @return 表情
     */
    private SmileyInfo findInRemoteList(String text) {
        // Scans iniList in order; entries with empty text are skipped and the first equal text
        // wins.
        if (cache == null || cache.iniList == null)
            return null;
        for (SmileyInfo entry : cache.iniList) {
            if (TextUtils.isEmpty(entry.text)) {
                continue;
            }
            if (entry.text.equals(text))
                return entry;
        }
        return null;
    }

    /**
     * 在表情列表中查找对应的表情
     *
     * @param text
     * @return 表情
     */
    private SmileyInfo findInAllList(String text) {
        // Linear scan in list order, so with duplicate texts the earlier entry wins; empty-text
        // entries such as the delete icon are skipped.
        if (cache == null || cache.allList == null)
            return null;
        for (SmileyInfo entry : cache.allList) {
            if (TextUtils.isEmpty(entry.text)) {
                continue;
            }
            if (entry.text.equals(text))
                return entry;
        }
        return null;
    }

    /**
     * get resourceId by name of resource, if resource doesn't exist the id will be 0;
     *
     * @param context application context
     * @param resName name of resource
     * @return resource id
     */
    public static int getResourceId(Context context, String resName) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // getIdentifier returns 0 when the app package has no drawable of that name, which callers
        // take as the cue to use the image file.
        int resId = context.getResources().getIdentifier(resName, "drawable", appInfo.packageName);
        return resId;
    }

    private static void initCache(SmileyCache c, String mDir) {
        // Built-in entries pair SmileyIcons.NAMES with the smiley_normal_tip string array by
        // index, so the array must be at least as long as NAMES; they get no path, so only
        // resources can draw them.
        for (int i = 0, len = SmileyIcons.NAMES.length; i < len; i++) {
            SmileyInfo smileyEntry = new SmileyInfo();
            smileyEntry.iconName = SmileyIcons.NAMES[i];
            smileyEntry.text = ResourceUtil.getStringArray(R.array.smiley_normal_tip)[i];
            c.localList.add(smileyEntry);
        }
        // Ini entries are appended after the built-in ones before allList copies localList, so
        // both lists start in the same order.
        mergeIniEntries(c, mDir);
        c.allList.addAll(c.localList);
        buildTextIndex(c);
        // The index is built before delete entries are blanked, so a built-in delete entry stays
        // indexed under its earlier text while the list scans skip it.
        markDeleteEntries(c);
    }

    /**
     * 刷新远程表情列表
     */
    private void refreshRemoteList() {
        if (cache == null)
            return;
        // 得到所有的远程图片的资源文件列表
        List<SmileyInfo> list = DatabaseManager.getInstance().querySmileys();
        // The reference is replaced, not refilled, so an adapter holding the old list keeps it
        // until setList receives getSmileyList's new result.
        cache.remoteList = list;
    }

    public static void buildTextIndex(SmileyCache cache) {
        // Entries are keyed by text, so a later entry with the same text replaces an earlier one.
        if (cache.textIndex == null) {
            cache.textIndex = new HashMap<String, SmileyInfo>();
        } else {
            cache.textIndex.clear();
        }
        // 此处把表情数据构造成Map,以便于后面字符串到表情的转化
        if (cache.allList != null && cache.allList.size() > 0) {
            for (SmileyInfo entry : cache.allList) {
                cache.textIndex.put(entry.text, entry);
            }
        }
    }

    /**
     * 刷新，重新获取远程的表情列表
     */
    @WorkerThread
    public void refresh() {
        // Runs a database query, hence the worker thread; only remoteList changes.
        refreshRemoteList();

    }

    /**
     * 优先设置资源中的图标，否则使用文件中的图标，都没有则清除背景
     *
     * @param context
     * @param imageView
     * @param localImg
     * @param remoteImg
     */
    public void setSmileyImage(Context context, ImageView imageView, String localImg, String remoteImg) {
        // A name that resolves to a drawable resource is shown directly. With no resource and no
        // path the background is cleared; if the file drawable is null or invalid the view is left
        // as it was.
        int resId = getResourceId(context, localImg);
        if (resId == 0) {
            if (TextUtils.isEmpty(remoteImg)) {
                imageView.setBackgroundDrawable(null);
            } else {
                Drawable d = getFileDrawableAlt(remoteImg);
                if (!BitmapUtil.isInvalid(d)) {
                    imageView.setImageDrawable(d);
                }
            }
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * 在EditText中插入本地表情
     *
     * @param smiley
     * @param resId
     * @param mEdit
     */
    public void insertResourceSmiley(SmileyInfo smiley, int resId, EditText mEdit) {
        Editable ediText = mEdit.getText();
        // Inserts open tag + text + close tag at the selection start and spans exactly those
        // characters: text 'smile' at index 4 becomes '[smile]' over 4 to 11, and the cursor moves
        // to 11.
        int idx = mEdit.getSelectionStart();
        // 加尖括号
        String bs = SmileyInfo.getOpenBracket();
        String es = SmileyInfo.getCloseBracket();
        String str = bs + smiley.text + es;
        ediText.insert(idx, str);

        // 显示
        Drawable d = ApplicationInit.appContext.getResources().getDrawable(resId);
        SmileySpan span = new SmileySpan(d, ediText.subSequence(idx, idx + str.length()).toString(), 0);
        // Bounds go on the same Drawable object the span holds, before the span is attached.
        d.setBounds(0, 0, imageSize, imageSize);
        ediText.setSpan(span, idx, idx + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEdit.setSelection(idx + str.length());
    }

    /**
     * 在EditText中插入表情
     *
     * @param smiley
     * @param mEdit
     */
    public void insertSmiley(SmileyInfo smiley, EditText mEdit) {
        Editable ediText = mEdit.getText();
        int idx = mEdit.getSelectionStart();
        // 加尖括号
        String bs = SmileyInfo.getOpenBracket();
        String es = SmileyInfo.getCloseBracket();
        String str = bs + smiley.text + es;
        ediText.insert(idx, str);

        // 显示资源文件
        Drawable d = getFileDrawable(smiley.path);
        SmileySpan span = new SmileySpan(d, ediText.subSequence(idx, idx + str.length()).toString(), 0);
        ediText.setSpan(span, idx, idx + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEdit.setSelection(idx + str.length());
    }

    /**
     * An unknown tag, or a known tag with a drawable resource, stays as typed; a known tag without
     * one is rewritten to its entry's text, so a tag matched only through the cipher becomes the
     * stored text.
     */
    public String replaceSmileyTags(Context ctx, String text) {
        String bs = SmileyInfo.getOpenBracket();
        String es = SmileyInfo.getCloseBracket();
        if (text == null) {
            text = "";
        }
        StringBuffer buffer = new StringBuffer(text);
        StringBuffer result = new StringBuffer();
        // 找出所有的表情,并加入到result中
        int open = 0, close = 0;
        open = buffer.indexOf(bs, 0);
        // Open and close are searched separately, so the loop stops at a close that comes before
        // an open: in 'a] [b]' close 1 precedes open 3 and the whole string is copied unchanged.
        close = buffer.indexOf(es, 0);
        int pos = 0;
        try {
            // For 'hi [a] x' with 'a' unknown: open 3, close 5, 'hi ' and '[a]' are appended, pos
            // becomes 6, no further tag is found and ' x' is appended after the loop.
            while (open != -1 && close != -1 && open < close) {
                String text1 = buffer.substring(open + bs.length(), close);
                SmileyInfo find = findSmiley(text1);
                // 特殊文字之前的文字加入buffer中
                if (pos != open) {
                    result.append(buffer.substring(pos, open));
                }
                if (find == null) {
                    result.append("[" + text1 + "]");
                } else {
                    int resId = getResourceId(ctx, find.iconName);
                    if (resId > 0) {
                        // 有对应的资源图片，保持原样，显示时做处理
                        result.append(bs + text1 + es);
                    } else {
                        // 没有资源图片，使用表情文字
                        result.append("[" + find.text + "]");
                    }
                }
                pos = close + es.length();
                open = buffer.indexOf(bs, pos);
                close = buffer.indexOf(es, pos);
            }
        } catch (StringIndexOutOfBoundsException e) {
            // An index error returns the input unchanged, or the empty string for null.
            return text;
        }
        // 剩余的文字加入buffer中
        if (pos != buffer.length()) {
            result.append(buffer.substring(pos, buffer.length()));
        }
        return result.toString();
    }

    public SpannableString toSpannable(String text) {
        SpannableString spanString = new SpannableString(text);
        // addForMenu is true, so no link spans are added and the result only wraps the text.
        return addLinkSpans(spanString, text, true);
    }

    /**
     * onClick does not call super, so tapping the link does not open the URL; the click is only
     * reported to the tracking helper.
     */
    static class MyUrlSpan extends URLSpan {
        public MyUrlSpan(String url) {
            super(url);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            view.getContext();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    }

    /**
     * 在传入的SpannableString中添加超链接
     *
     * @param ss         原始SpannableString
     * @param hyperlink  包含超链接的字符串
     * @param addForMenu 为true时不添加超链接
     * @return 传入的SpannableString
     */
    public static SpannableString addLinkSpans(SpannableString ss, String hyperlink, boolean addForMenu) {
        if (TextUtils.isEmpty(hyperlink))
            return ss;
        // 先加载超链接资源
        Matcher m = ChatPatterns.URL_PATTERN.matcher(hyperlink);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String url = m.group();
            if (!addForMenu) {
                ss.setSpan(new MyUrlSpan(url), start, end, 33);
            }
        }
        return ss;
    }

    public SmileyInfo findSmiley(String text) {
        if (text == null) {
            return null;
        }
        // 找出资源文件
        SmileyInfo find = findInAllList(text);
        if (find == null) {
            find = findInRemoteList(text);
        }
        if (find == null) {
            String text1 = CipherHelper.getInstance().decrypt(text);
            if (!text.equals(text1)) {
                find = findInAllList(text1);
            }
        }
        if (find == null) {
            String text1 = CipherHelper.getInstance().encrypt(text);
            if (!text.equals(text1)) {
                find = findInAllList(text1);
            }
        }
        return find;
    }

    /**
     * 根据键值，获取 表情列表中的List
     *
     * @param type
     * @return
     */
    public List<SmileyInfo> getSmileyList(int type) {
        // Returns the cache's own list objects, so changes by callers alter the cache; null when
        // unloaded or for any other type.
        if (cache == null)
            return null;
        switch (type) {
            case TYPE_LOCAL:
                return cache.localList;
            case TYPE_REMOTE:
                return cache.remoteList;
            default:
                return null;
        }
    }

    /**
     * 获取表情id,如果是网络表情，则返回0
     *
     * @param iconName
     * @return
     */
    public int getSmileyResId(String iconName) {
        // The argument is matched as tag text through findSmiley, then the found entry's icon name
        // is resolved; 0 means no entry or no drawable resource.
        SmileyInfo info = findSmiley(iconName);
        if (info != null) {
            String pkgName = ApplicationInit.appContext.getPackageName();
            return ApplicationInit.appContext.getResources().getIdentifier(info.iconName, "drawable", pkgName);
        }
        return 0;
    }

    /**
     * 显示系统时标，要带尖括号
     * <p>
     * 把一段文字之中的表情进行替换，转换成Spanable
     *
     * @param message
     * @return
     */
    public SpannableStringBuilder applySmileys(SpannableStringBuilder message) {
        return applySmileySpans(message, 0);
    }

    /**
     * topIndex becomes the SmileySpan type: applySmileys passes 0, applySecondarySmileys 1. Spans
     * are added to message itself, which is returned.
     */
    public SpannableStringBuilder applySmileySpans(SpannableStringBuilder message, int topIndex) {
        if (message == null)
            return null;
        Context ctx = ApplicationInit.appContext;
        String bs = SmileyInfo.getOpenBracket();
        String es = SmileyInfo.getCloseBracket();

        // Tags are located in the message's own text, so the offsets match the spans set on it.
        String text = message.toString();
        int open = 0, close = 0;
        open = text.indexOf(bs, 0);
        if (open == -1) {
            return message;
        }
        // The close tag is searched after the open tag, so each pass starts with open before
        // close.
        close = text.indexOf(es, open + 1);
        if (close == -1) {
            return message;
        }

        try {
            while (open < close) {
                String between = text.substring(open, close);
                // Moves to the innermost open tag before the close: in 'x [[ok]' open 2 and close
                // 6 give '[[ok', whose last open tag is at 1, so open becomes 3 and 'ok' is looked
                // up.
                int innerOpen = between.lastIndexOf(bs);
                if (innerOpen != 0) {
                    open += innerOpen;
                }
                String s1 = text.substring(open + bs.length(), close);
                // 找到尖括号，就开始找表情
                SmileyInfo find = findSmiley(s1);
                if (find != null) {
                    // Drawable choice: the resource when one exists, else the image file, else the
                    // built-in smiley_tip_normal_2; each choice ends with imageSize bounds.
                    int resId = getResourceId(ctx, find.iconName);
                    Drawable d;

                    // 要插入表情的位置，所以要放在后面
                    if (resId == 0) {
                        // 不是资源中的图片，就到文件中读
                        d = getFileDrawable(find.path);
                        if (d == null) {
                            // 文件中也没有，显示内置的默认图片
                            resId = R.drawable.smiley_tip_normal_2;
                            d = ctx.getResources().getDrawable(resId);
                            d.setBounds(0, 0, imageSize, imageSize);
                        }
                    } else {
                        d = ctx.getResources().getDrawable(resId);
                        d.setBounds(0, 0, imageSize, imageSize);
                    }
                    // The span covers the whole tag, brackets included, and its source is that tag
                    // text.
                    message.setSpan(new SmileySpan(d, text.subSequence(open, close + es.length()).toString(), topIndex),
                            open, close + es.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching restarts after the close tag just used; the loop ends when no
                    // later open tag, or no close tag after it, exists.
                    open = text.indexOf(bs, close + es.length());
                    if (open != -1) {
                        close = text.indexOf(es, open + 1);
                        if (close == -1) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    // Unknown tags get no span and the scan moves past them the same way.
                    open = text.indexOf(bs, close + es.length());
                    if (open != -1) {
                        close = text.indexOf(es, open + 1);
                        if (close != -1) {
                            continue;
                        }
                    }

                    break;
                }

            }
        } catch (StringIndexOutOfBoundsException e) {
            // An index error stops the scan; spans already set stay on message.
            e.printStackTrace();
        }

        return message;
    }

    public SpannableStringBuilder applySecondarySmileys(SpannableStringBuilder message) {
        return applySmileySpans(message, 1);
    }

    /**
     * 对原始信息进行处理，替换表情 ， 若原始信息不包含表情符号，则可以用这里
     *
     * @param origin
     * @return
     */
    public SpannableString buildSmileySpannable(String origin) {
        if (origin == null) {
            return new SpannableString("");
        }
        Context ctx = ApplicationInit.appContext;

        String bs = SmileyInfo.getOpenBracket();
        String es = SmileyInfo.getCloseBracket();

        // Tags are normalized first, so the spans and the returned text use the rewritten string,
        // not origin as passed.
        origin = replaceSmileyTags(ctx, origin);

        SpannableString message = new SpannableString(origin);

        int open = origin.indexOf(bs, 0);
        if (open == -1) {
            return message;
        }
        int close = origin.indexOf(es, open + 1);
        if (close == -1) {
            return message;
        }

        try {
            while (open < close) {
                String between = origin.substring(open, close);
                int innerOpen = between.lastIndexOf(bs);
                if (innerOpen != 0) {
                    open += innerOpen;
                }

                String s1 = origin.substring(open + bs.length(), close);
                SmileyInfo find = findSmiley(s1);
                if (find != null) {
                    int resId = getResourceId(ctx, find.iconName);
                    Drawable d;

                    // 要插入表情的位置，所以要放在后面
                    if (resId == 0) {
                        // 不是资源中的图片，就到文件中读
                        d = getFileDrawable(find.path);
                        if (d == null) {
                            // 文件中也没有，显示内置的默认图片
                            resId = R.drawable.smiley_tip_normal_2;
                            d = ctx.getResources().getDrawable(resId);
                            d.setBounds(0, 0, imageSize, imageSize);
                        }
                    } else {
                        d = ctx.getResources().getDrawable(resId);
                        d.setBounds(0, 0, imageSize, imageSize);
                    }
                    // Same scan and drawable choice as applySmileySpans, on a new SpannableString
                    // with span type 0.
                    message.setSpan(new SmileySpan(d, origin.subSequence(open, close + es.length()).toString(), 0),
                            open, close + es.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    open = origin.indexOf(bs, close + es.length());
                    if (open != -1) {
                        close = origin.indexOf(es, open + 1);
                        if (close == -1) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    open = origin.indexOf(bs, close + es.length());
                    if (open != -1) {
                        close = origin.indexOf(es, open + 1);
                        if (close != -1) {
                            continue;
                        }
                    }

                    break;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            // An index error drops every span set so far and returns the normalized text without
            // images.
            message = new SpannableString(origin);
        }

        return message;
    }

    public List<String> findLinks(String hyperlink) {
        // Collects every URL_PATTERN match in order; unlike addLinkSpans, an empty string is
        // scanned too and gives an empty list.
        List<String> list = new ArrayList<String>();
        // 先加载超链接资源
        Matcher m = ChatPatterns.URL_PATTERN.matcher(hyperlink);
        while (m.find()) {
            String url = m.group();
            list.add(url);
        }
        return list;
    }

    public void loadInBackground() {
        // loadCache may download over the network, so it runs on the background executor; the
        // finished cache is published in one volatile write, so readers see either null or the
        // whole cache. Calling this twice builds two caches and the later write wins.
        ThreadPools.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SmileyCache cache = loadCache();
                Smileyhelper.this.cache = cache;
            }
        });
    }
}
