/*
 * Sends reading and purchase statistics for a book to the server through protocol 40074. All
 * overloads funnel into sendStat. sendStat drops the report for an empty book id, or when the book
 * is not on the shelf and no dstat is given. It builds a URL-encoded post body through
 * SyncDataUtil, and it also puts the key fields plus a timestamp on the request URL.
 */
package com.tormelin.mainutil.tutil;

import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.UrlCodec;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.syncdata.SyncDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadStatReporter {

    /**
     * Used as dstat whenever the caller passes an empty one for a book that is on the shelf.
     */
    public static String DEFAULT_DSTAT = "3010";

    public static String TYPE_1 = "1";
    public static String TYPE_2 = "2";
    public static String TYPE_3= "3";
    public static String TYPE_4= "4";
    public static String TYPE_5= "5";
    public static String TYPE_6= "6";
    public static String TYPE_7= "7";

    public static String STATUS_0 = "0";
    public static String STATUS_1 = "1";
    public static String STATUS_2 = "2";
    public static String STATUS_3 = "3";
    public static String STATUS_4 = "4";
    public static String STATUS_5 = "5";


    public static String KEY_BOOK_ID = "BookId";
    public static String KEY_CHAPTER_ID = "ChapterId";
    public static String KEY_DSTAT = "dstat";




    /**
     * Sends no purchase items, no extra params and no listener.
     */
    public static void report(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex) {
        report(bookId, doType, bookType, dstat, chapterId, chapterIndex, null);
    }

    public static void report(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> buyItems) {
        report(bookId, doType, bookType, dstat, chapterId, chapterIndex, buyItems, null);
    }

    /**
     * 阅读统计
     *
     * @param bookId       书籍id
     * @param doType       操作类型
     * @param bookType     书籍类型
     * @param dstat        状态值，为空时使用 {@link #DEFAULT_DSTAT}
     * @param chapterId    章节ID
     * @param chapterIndex 章节序号
     */
    public static void reportBatch(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> buyItems) {
        // Behaves the same as the eight-argument report with null extra params.
        report(bookId, doType, bookType, dstat, chapterId, chapterIndex, buyItems, null);
    }

    public static void report(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> buyItems, Map<String, Object> params) {
        sendStat(bookId, doType, bookType, dstat, chapterId, chapterIndex, buyItems, params, null);
    }

    /**
     * The listener may be null, as every report overload passes it; it is handed to the request
     * unchanged.
     */
    public static void sendStat(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> buyItems, Map<String, Object> params, DataListener listener) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        boolean onShelf = BookshelfManager.isOnShelf(bookId);
        // A book counts as shelved if either its plain id or its id with the voice-book suffix is
        // on the shelf.
        boolean handled = BookshelfManager.isOnShelf(bookId + RealVoiceActivity.VOICE_BOOK_SUFFIX) || onShelf;
        if (!handled && TextUtils.isEmpty(dstat)) {
            return;
        }
        if (TextUtils.isEmpty(dstat)) {
            dstat = DEFAULT_DSTAT;
        }
        byte[] postContents = null;
        try {
            // Each fixed body value is URL-encoded as UTF-8 before being wrapped.
            SyncDataUtil.ContentParam param_bookid = new SyncDataUtil.ContentParam("BookId", UrlCodec.encode(bookId, "UTF-8"));
            SyncDataUtil.ContentParam param_book_type = new SyncDataUtil.ContentParam("BookType", UrlCodec.encode(bookType, "UTF-8"));
            SyncDataUtil.ContentParam param_do_type = new SyncDataUtil.ContentParam("DoType", UrlCodec.encode(doType, "UTF-8"));
            SyncDataUtil.ContentParam param_dstat = new SyncDataUtil.ContentParam("dstat", UrlCodec.encode(dstat, "UTF-8"));
            SyncDataUtil.ContentParam param_chapter_id = null;
            if (!TextUtils.isEmpty(chapterId))
                param_chapter_id = new SyncDataUtil.ContentParam("ChapterId", UrlCodec.encode(chapterId, "UTF-8"));

            SyncDataUtil.ContentParam param_chapter_index = null;
            if (!TextUtils.isEmpty(chapterIndex))
                param_chapter_index = new SyncDataUtil.ContentParam("ChapterIndex", UrlCodec.encode(chapterIndex, "UTF-8"));

            // The purchased items' chapter ids are joined with commas, and the result replaces any
            // single chapterId param. For ids 11, 12 and 13, the value becomes "11,12,13". It is
            // sent under ChapterIndex when doType is "4" and bookType is "1", and under ChapterId
            // otherwise.
            if (buyItems != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < buyItems.size(); i++) {
                    sb.append(buyItems.get(i).getChapterId());
                    boolean isLast = i == buyItems.size() - 1;
                    if (!isLast) {
                        sb.append(",");
                    }
                }
                String keyName = TYPE_4.equals(doType) && STATUS_1.equals(bookType) ? "ChapterIndex" : "ChapterId";
                param_chapter_id = new SyncDataUtil.ContentParam(keyName, UrlCodec.encode(sb.toString(), "UTF-8"));
            }
            List<SyncDataUtil.ContentParam> paramList = new ArrayList<SyncDataUtil.ContentParam>();
            paramList.add(param_bookid);
            paramList.add(param_book_type);
            paramList.add(param_do_type);
            // The chapter id and chapter index entries are added as null when they were empty and
            // no purchase items were given.
            paramList.add(param_chapter_id);
            paramList.add(param_chapter_index);
            paramList.add(param_dstat);

            if (params != null && !params.isEmpty()) {

                for (String key : params.keySet()) {
                    // Extra values are added as their toString() text, without the URL encoding
                    // applied to the fixed fields.
                    paramList.add(new SyncDataUtil.ContentParam(key, params.get(key).toString()));
                }
            }
            postContents = SyncDataUtil.buildPostData(paramList.toArray(new SyncDataUtil.ContentParam[0]));
        } catch (Throwable je) {
            if (AppConfig.defaultFlag)
                LogUtil.d(je);
            // If building the body fails, postContents is null, and the request below is still
            // sent with only the URL fields.
            postContents = null;
        }

        DataRequestManager manager = new DataRequestManager(Looper.getMainLooper());
        NetWriter writer = new NetWriter();
        writer.append("BookType", bookType);
        writer.append("BookId", bookId);
        writer.append("DoType", doType);
        writer.append("dstat", dstat);
        // The timestamp is in milliseconds, taken when the request is built.
        writer.append("unixtime", System.currentTimeMillis());
        String url = writer.url(40074);

        manager.loadAsyncFromBytes(RefreshType.ACT, 40074, url, ProtocolData.BaseResponse.class, null, null, listener, postContents);
    }
}
