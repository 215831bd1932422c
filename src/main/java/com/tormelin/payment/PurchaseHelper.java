/*
 * Wraps the purchase protocol calls: single purchase (20002), batch purchase (20003), batch check
 * (20004) and the full bought-chapter list (20005). Each server reply becomes a ResultMessage
 * whose code callers branch on: 10000 for success, -12 for a server refusal, -90 for no usable
 * reply, -20 for missing input. Bought-chapter queries go through PurchaseCache.
 * loadBoughtChapterIds refreshes the cache from the network only when forced or when the entry is
 * not fresh, and only off the main thread, then returns the cached set. The loaders return their
 * parsed reply directly, so purchases run inside BuyChapterTask and DownloadPurchaseTask, which
 * report back through PurchaseCallback.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.bookread.text.PreviewFileUtil;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlCodec;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DefaultDataLoader;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.download.DownloadManager;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.BuyChapterFromAd;
import com.tormelin.netprotocol.ProtocolData.CheckMsg;
import com.tormelin.netprotocol.ProtocolData.MultiBuyItem;
import com.tormelin.netprotocol.ProtocolData.MultiBuyResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.AppSettings;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.action.LoginAction;
import app.storage.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseHelper
{
    public final static String KEY_DOWNLOAD_URL = "downloadUrl";
    public final static String KEY_ID = "id";
    public final static String TYPE_EBOOK = "ebook";// 电子书
    public final static String TYPE_FONTCONFIG = "fontconfig";// 字体下载
    public final static String TYPE_EZINE = "ezine";// 杂志
    public final static String TYPE_NOVEL = "novel";
    public final static String TYPE_CARTOON = "cartoon"; // comic

    /**
     * onPurchaseFinished runs from each task's onPostExecute on the UI thread. onChapterResult is
     * called inside DownloadPurchaseTask.doInBackground, on the worker thread, once per usable
     * result whose entity type is not 6, with that type as resultCode.
     */
    public interface PurchaseCallback
    {
        void onPurchaseFinished(ResultMessage result);

        void onChapterResult(String chapterUrl, String chapter, int resultCode);
    }

    /**
     * Holds button settings that createDialog applies. A setter must be called before createDialog
     * for its button to appear, and a button is added only when its listener is non-null.
     */
    public static class PurchaseDialogBuilder
    {
        private Activity activity;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private int positiveButtonText;

        private int negativeButtonText;

        public PurchaseDialogBuilder(Activity activity)
        {
            this.activity = activity;
        }

        public ActionDialog.ActionDialogBuilder createDialog(int dialogTitle, ResultMessage result, int message)
        {
            // Message priority: the result's errorMsg if non-empty, else the first entry of its
            // errors list, else the string resource passed as message. A null result always uses
            // the resource.
            ActionDialog.ActionDialogBuilder build = new ActionDialog.ActionDialogBuilder(activity);
            build.setTitle(dialogTitle);
            if (result != null && !TextUtils.isEmpty(result.getErrorMsg()))
            {
                build.setMessage(result.getErrorMsg());
            }
            else if (result != null && result.getErrors() != null && result.getErrors().size() > 0)
            {
                build.setMessage(result.getErrors().get(0));
            }
            else
            {
                build.setMessageRes(message);
            }
            if (positiveListener != null)
            {
                build.setPositiveButton(positiveButtonText, positiveListener);
            }
            if (negativeListener != null)
            {
                build.setNegativeButton(negativeButtonText, negativeListener);
            }
            return build;
        }

        public void setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener negativeListener)
        {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = negativeListener;
        }

        public void setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener positiveListener)
        {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = positiveListener;
        }

    }

    /**
     * 批量刷新章节购买信息
     * 
     * @param chapterIds
     */
    public static void addChapterIds(String chapterNewCode, int time, Collection<String> chapterIds)
    {
        if (TextUtils.isEmpty(chapterNewCode) || chapterIds == null || chapterIds.isEmpty())
            return;
        try
        {
            // When non-null, this is the cache entry's own set, so the addAll below updates the
            // cache in place without renewing the entry's timestamp.
            Set<String> bought = loadBoughtChapterIds(null, chapterNewCode, time, false);
            if (bought != null)
            {
                bought.addAll(chapterIds);

            }
            else
            {
                bought = new HashSet<String>();
                bought.addAll(chapterIds);
                List<BuyChapterFromAd> adChpaters = new ArrayList<BuyChapterFromAd>();
                // A new entry is stored only when no fresh one could be read. clearCash false
                // means the map is cleared first only if the session changed.
                PurchaseCache.putEntry(chapterNewCode, bought, adChpaters, false);
            }
        }
        catch (Exception e)
        {
            LogUtil.error(e);
        }
    }

    /**
     * 成功购买章节，添加到已购列表中（与上面的addChapterIds效果相同）
     * 
     * @param chapterIds
     */
    public static void addChapterIdArray(String chapterNewCode, int time, String... chapterIds)
    {
        if (chapterIds == null || chapterIds.length <= 0)
            return;
        addChapterIds(chapterNewCode, time, Arrays.asList(chapterIds));
    }

    /**
     * 成功看广告购买章节，添加到已购列表中
     * 
     * @param chapterIds
     */
    public static void addBoughtChapters(String chapterNewCode, int time, String... chapterIds)
    {
        if (chapterIds == null || chapterIds.length <= 0)
            return;
        // isEntryValid also stores an empty entry when none exists, and the else branch then
        // replaces that entry.
        if (PurchaseCache.isEntryValid(chapterNewCode))
        {
            // Non-null here, because isEntryValid has just reported a fresh entry under the synced
            // session.
            PurchaseCache.PurchaseCacheEntry entry = PurchaseCache.getEntry(chapterNewCode);
            BuyChapterFromAd ItemAdChapter = null;
            for (String string : chapterIds)
            {
                ItemAdChapter = entry.findAdChapter(string);
                if (ItemAdChapter == null)
                {
                    ItemAdChapter = ProtocolData.getInstance().new BuyChapterFromAd();
                    entry.addAdChapter(ItemAdChapter);
                }
                // For a found record this writes back the same numeric id. For a new record this
                // is the only place the id is set.
                ItemAdChapter.chapterId = Long.valueOf(string);
                ItemAdChapter.invalid = false;
            }

        }
        else
        {
            List<BuyChapterFromAd> adChpaters = new ArrayList<BuyChapterFromAd>();// 看广告购买的章节列表
            BuyChapterFromAd ItemAdChapter;
            for (String chapterId : chapterIds)
            {
                ItemAdChapter = ProtocolData.getInstance().new BuyChapterFromAd();
                ItemAdChapter.chapterId = Long.valueOf(chapterId);
                ItemAdChapter.invalid = false;
                adChpaters.add(ItemAdChapter);
            }
            PurchaseCache.putEntry(chapterNewCode, new HashSet<String>(), adChpaters, false);
        }
    }

    /**
     * The task constructors are private, so these factories are the way to create the tasks from
     * outside.
     */
    public static DownloadPurchaseTask newDownloadTask(PaymentEntity entity, String downloadDir,
            PurchaseCallback callback)
    {
        return new DownloadPurchaseTask(entity, downloadDir, callback);
    }

    public static BuyChapterTask newBuyTask(PurchaseCallback callback)
    {
        return new BuyChapterTask(callback);
    }

    /**
     * 对含有中文的下载地址进行utf-8编码
     * 
     * @param url
     * @param resultState
     */
    public static ResultMessage encodeFileNameInUrl(String url, int resultState)
    {
        ResultMessage result = new ResultMessage(resultState);
        int indexStart = url.lastIndexOf("/");
        int indexEnd = url.lastIndexOf(".");
        if (indexStart > 0 && indexEnd > indexStart)
        {
            String fileName = url.substring(indexStart + 1, indexEnd);
            try
            {
                fileName = UrlCodec.encode(fileName, "utf-8");
                fileName = fileName.replace("+", "%20");
            }
            catch (UnsupportedEncodingException e)
            {
                // On an encoding failure the raw name is kept and the URL is still rebuilt from
                // it.
                e.printStackTrace();
            }
            url = new StringBuilder(url.substring(0, indexStart + 1)).append(fileName)
                    .append(url.substring(indexEnd)).toString();
        }
        result.setDownloadUrl(url);
        return result;
    }

    public void doNothing()
    {

    }

    /**
     * 刷新全量章节购买信息
     * 
     * @param chapterNewCode
     *            小说或期刊ID
     */
    public static ProtocolData.GetBuyChaptersInfoResponse fetchBuyChaptersInfo(String chapterNewCode)
    {

        /* 同步请求购买信息 */
        if (DownloadManager.isNetworkAvailable() && Looper.getMainLooper() != Looper.myLooper())
        {
            // Reached only when the network is up and the caller is off the main thread. Otherwise
            // null is returned and the cache is left untouched.
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", chapterNewCode);
            String url = netWriter.url(20005);
            DefaultDataLoader dataLoader = new DefaultDataLoader(Looper.getMainLooper());
            ProtocolData.GetBuyChaptersInfoResponse response = dataLoader
                    .loadFromCache(RefreshType.ACT, 20005, url, ProtocolData.GetBuyChaptersInfoResponse.class);
            // A null or unsuccessful reply leaves the old cache entry in place. A successful one
            // replaces it through storeChapterInfo, with clearCash set to true.
            if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED)
            {
                PurchaseCache.storeChapterInfo(chapterNewCode, response);
                return response;
            }

        }
        return null;
    }

    public static String getIdSuffix(String id)
    {
        // Returns the text after the last '_', so "a_b_c" gives "c". An id with no '_' comes back
        // whole, because lastIndexOf gives -1. A null or empty id gives null.
        if (!TextUtils.isEmpty(id))
            return id.substring(id.lastIndexOf("_") + 1);
        return null;
    }

    /**
     * 显示购买失败的原因
     * 
     * @param result
     */
    public static void showPurchaseError(ResultMessage result)
    {
        if (result != null)
        {
            // Builds errorMsg followed by ':' and then each non-empty error plus ';'. For example,
            // "Failed" with ["x", ""] gives "Failed:x;". A non-empty errors list always adds the
            // ':', so the text toast is used even if every error is empty. A null result shows
            // nothing.
            StringBuilder errMsg = new StringBuilder(TextUtils.isEmpty(result.getErrorMsg()) ? ""
                    : result.getErrorMsg());
            List<String> errors = result.getErrors();
            if (errors != null && !errors.isEmpty())
            {
                errMsg.append(":");
                for (String err : errors)
                {
                    if (!TextUtils.isEmpty(err))
                    {
                        errMsg.append(err).append(";");
                    }
                }
            }
            if (TextUtils.isEmpty(errMsg))
            {
                int msg = R.string.download_fail;
                // Used only when the built text is empty. Code -11 maps to the network error text,
                // -13 to the data format text, and any other code to the download failure text.
                switch (result.getCode())
                {
                case -11:
                    msg = R.string.network_error;
                    break;
                case -13:
                    msg = R.string.hint_data_format_error;
                    break;
                default:
                    break;
                }
                ToastUtil.showResId(msg);
            }
            else
            {
                ToastUtil.showText(errMsg.toString());
            }
        }
    }

    public static boolean isChapterBought(String chapterNewCode, int time, ChapterItem chapter)
    {
        try
        {
            // May block on a network refresh when called off the main thread with no fresh cache
            // entry. A null chapter, a null or empty set, or any exception gives false. Either the
            // chapter id or the item id counts as a match.
            Set<String> bought = loadBoughtChapterIds(null, chapterNewCode, time, false);
            if (chapter != null && bought != null && !bought.isEmpty())
            {
                if (bought.contains(chapter.getChapterId()) || bought.contains(chapter.getItemId()))
                    return true;
            }
        }
        catch (Exception e)
        {
            LogUtil.error(e);
        }

        return false;
    }

    public static Set<String> getBoughtChapterIds(PaymentEntity entity)
    {
        // Returns a new set copied from the cache, so callers can change it without touching the
        // cache. Every type other than 5 yields an empty set.
        Set<String> result = new HashSet<String>();
        // 仅类型为5的实体强制刷新已购章节
        if (entity != null && entity.getType() == 5)
        {
            try
            {
                // If loadBoughtChapterIds returns null, addAll throws NullPointerException. That
                // exception is caught and logged, and the set stays empty.
                result.addAll(loadBoughtChapterIds(null, entity.getBookCode(), entity.getTime(),
                        true));
            }
            catch (Exception e)
            {
                LogUtil.debug(e);
            }
        }
        return result;
    }

    /**
     * 刷新购买信息
     * 
     * @param chapterNewCode
     * @param buyChapters
     *            强制刷新
     */
    public static Set<String> getPurchasedChapters(String url, String chapterNewCode, int time,
            boolean buyChapters) throws Exception
    {
        return loadBoughtChapterIds(url, chapterNewCode, time, buyChapters);
    }

    public static Set<String> loadBoughtChapterIds(String url, String chapterNewCode, int time,
            boolean buyChapters) throws Exception
    {
        // With buyChapters false, isEntryValid runs and may store an empty entry. A missing entry
        // that cannot be fetched (on the main thread or offline) then still yields an empty set,
        // while a stale entry that cannot be refreshed yields null. With buyChapters true that
        // call is skipped.
        if (buyChapters || !PurchaseCache.isEntryValid(chapterNewCode))
        {
            if (DownloadManager.isNetworkAvailable() && Looper.getMainLooper() != Looper.myLooper())
            {
                fetchBuyChaptersInfo(chapterNewCode);
            }
        }
        // This is the live set held by the cache, not a copy.
        return PurchaseCache.getBoughtIds(chapterNewCode);
    }

    public static ResultMessage parseBatchResponse(MultiBuyResponse response)
    {
        // Starts at -90, which a null response keeps. Success becomes 10000 carrying the download
        // count, the message and one URL per item. Failure becomes -12 with the server state as
        // text. If an exception stops the loop, it is logged and the result built so far is
        // returned, so a 10000 result may hold only some of the URLs.
        ResultMessage result = new ResultMessage(-90);
        if (response != null)
        {
            try
            {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED)
                {
                    result = new ResultMessage(10000);
                    result.setDownloadCount(response.downloadCount);
                    result.setMultiBuyMessage(response.errMsg);
                    ArrayList<MultiBuyItem> items = response.items;
                    if (items != null && items.size() > 0)
                    {
                        String[] ids;
                        String fromId;
                        String downloadUrl;
                        for (MultiBuyItem item : items)
                        {
                            if (item == null)
                            {
                                continue;
                            }
                            // An itemId made of three '_'-separated parts is keyed by its last
                            // part, so "1_2_345" gives "345". Any other shape is keyed by the
                            // whole itemId. A null itemId throws here.
                            ids = item.itemId.split("_");
                            fromId = item.itemId;
                            if (ids.length == 3)
                            {
                                fromId = ids[2];
                            }
                            downloadUrl = item.downloadUrl;
                            // Items with an empty key or an empty URL are skipped. The file-name
                            // encoding below matches encodeFileNameInUrl.
                            if (!TextUtils.isEmpty(fromId) && !TextUtils.isEmpty(downloadUrl))
                            {
                                int indexStart = downloadUrl.lastIndexOf("/");
                                int indexEnd = downloadUrl.lastIndexOf(".");
                                if (indexStart > 0 && indexEnd > indexStart)
                                {
                                    String fileName = downloadUrl.substring(
                                            indexStart + 1, indexEnd);
                                    fileName = UrlCodec.encode(fileName, "utf-8");
                                    fileName = fileName.replace("+", "%20");
                                    downloadUrl = new StringBuilder(downloadUrl.substring(0,
                                            indexStart + 1)).append(fileName)
                                            .append(downloadUrl.substring(indexEnd)).toString();
                                }
                                result.addDownloadUrl(fromId, downloadUrl);
                            }
                        }
                    }
                }
                else
                {
                    result = new ResultMessage(-12, "" + response.resultState, response.errMsg);
                }

            }
            catch (Exception e)
            {
                LogUtil.error(e);
            }
        }

        return result;
    }

    public static ResultMessage buyChapter(String buyUrl, boolean support, String chapterNewCode,
            String type)
    {
        ResultMessage result = new ResultMessage(-90);
        // An empty buyUrl or a null response returns -90. The request goes over the network with
        // LoadOptions(66) and the chapter's preview path.
        if (!TextUtils.isEmpty(buyUrl))
        {
            DataRequestManager loader = new DataRequestManager(Looper.getMainLooper());
            ProtocolData.BuyResponse response = loader.loadFromNetwork(
                    RefreshType.ACT, 20002, buyUrl, ProtocolData.BuyResponse.class, new LoadOptions(66),
                    PreviewFileUtil.getListPreviewPath(chapterNewCode, type), null, true);
            if (response != null)
            {
                try
                {
                    if (response.resultState == BaseNdData.RESULT_SUCCSSED)
                    {
                        // On success, the server's statues value is stored app-wide. A non-empty
                        // download URL then replaces the result with one holding the encoded URL,
                        // still coded 10000.
                        AppSettings.getInstance().setStatues(response.statues);
                        result = new ResultMessage(10000);
                        String downloadUrl = response.downloadUrl;
                        if (!TextUtils.isEmpty(downloadUrl))
                        {
                            result = encodeFileNameInUrl(downloadUrl, 10000);
                        }
                        result.setBuyType(response.type);
                        result.setBuyMessage(response.errMsg);

                        // Reads the book, chapter and holder values back out of buyUrl's query to
                        // report the purchase.
                        String bookId = AppUtil.extractQueryParam(buyUrl,
                                ReadStatReporter.KEY_BOOK_ID);
                        String chapterId = AppUtil.extractQueryParam(buyUrl,
                                ReadStatReporter.KEY_CHAPTER_ID);
                        String holder = AppUtil.extractQueryParam(buyUrl,
                                ReadStatReporter.KEY_DSTAT);
                        ReadStatReporter.report(bookId, ReadStatReporter.TYPE_3,
                                ReadStatReporter.STATUS_0, holder, chapterId, "");
                    }
                    else
                    {
                        String errMsg = response.errMsg;
                        // The server state is kept as text in the -12 result, so callers can
                        // branch on codes such as 10003, 10011 or 10015.
                        result = new ResultMessage(-12, "" + response.resultState, errMsg);

                        if (response.admob != null)
                        {
                            result.setAdmob(response.admob);
                        }

                        // Balance and promotion fields are copied only when support is true and a
                        // user is logged in.
                        if (support && SessionManager.isLogin())
                        {
                            result.imgUrl = response.imgUrl;
                            result.linkUrl = response.linkUrl;
                            result.money = response.money;
                            result.giftMoney = response.giftMoney;
                            result.need = response.need;
                            result.setAdmob(response.admob);

                            // On 10003 with a successful re-login, the purchase is repeated once
                            // with support false, so the retry cannot recurse again. Its result
                            // replaces this one.
                            if (response.resultState == 10003 && LoginAction.getInstance().tryLogin())
                            {
                                result = buyChapter(buyUrl, false, chapterNewCode, type);
                            }
                        }

                        // This check reads the first response even after a retry. On 10011 or
                        // 10015 with non-empty fewLines, it saves that preview text and attaches
                        // its path to the current result.
                        if ((response.resultState == 10011 || response.resultState == 10015)
                                && response.forAmountNotEnough != null)
                        {
                            if (!StringUtil.isEmpty(response.forAmountNotEnough.fewLines))
                            {
                                String previewPath = PreviewFileUtil.saveChapterText(
                                        chapterNewCode, type,
                                        response.forAmountNotEnough.fewLines);
                                result.setPreviewPath(previewPath);

                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    // Any exception while handling the response yields a bare -12 result.
                    result = new ResultMessage(-12);
                    LogUtil.error(e);
                }
            }
        }
        return result;
    }

    /**
     * 批量购买（20003）
     */
    public static ResultMessage batchPurchase(String buyUrl, byte[] mwriter_body, boolean support)
    {
        LogUtil.debug(">>>>>>> BatchPurchaseUrl: " + buyUrl);
        // An empty buyUrl yields -20. A null response keeps -90. Any other response is mapped by
        // parseBatchResponse.
        ResultMessage result = new ResultMessage(-90);
        if (!TextUtils.isEmpty(buyUrl))
        {
            DataRequestManager loader = new DataRequestManager(Looper.getMainLooper());
            ProtocolData.MultiBuyResponse response = loader.loadFromCache(
                    RefreshType.ACT, 20003, buyUrl, ProtocolData.MultiBuyResponse.class);

            if (response != null)
            {
                result = parseBatchResponse(response);
                // After a 10003 answer and a successful re-login, the batch is repeated once with
                // support false, and its result replaces the parsed one.
                if (support && SessionManager.isLogin() && response.resultState == 10003
                        && LoginAction.getInstance().tryLogin())
                {
                    result = batchPurchase(buyUrl, null, false);
                }
                // These steps run only on 10000: a reader refresh broadcast, a batch stat report
                // built from buyUrl's query values and the first response's items, and an
                // analytics event.
                if (result.getCode() == 10000)
                {
                    BookReadReceiver.notifyRefresh(false, 0);
                    ReadStatReporter.reportBatch(AppUtil.extractQueryParam(buyUrl,
                            ReadStatReporter.KEY_BOOK_ID), ReadStatReporter.TYPE_4,
                            ReadStatReporter.STATUS_0,
                            AppUtil.extractQueryParam(buyUrl, ReadStatReporter.KEY_DSTAT),
                            AppUtil.extractQueryParam(buyUrl, ReadStatReporter.KEY_CHAPTER_ID), "",
                            response.items);

                    AnalyticsSdk.getInstance().logEvent("UnlockChapters");
                }
            }
        }
        else
        {
            result = new ResultMessage(-20);
        }
        return result;
    }

    /**
     * 购买批量检测（20004）
     */
    public static ResultMessage checkBatchPurchase(String checkUrl, boolean support)
    {
        LogUtil.debug(">>>>>>> SumBatchPurchaseUrl: " + checkUrl);
        // The result code is the server state as is, not mapped to 10000 or -12. A null response
        // keeps -90. An empty checkUrl is passed to the loader unchanged.
        ResultMessage result = new ResultMessage(-90);
        DataRequestManager loader = new DataRequestManager(Looper.getMainLooper());
        ProtocolData.MultiBuyCheckResponse response = loader
                .loadFromCache(RefreshType.ACT, 20004, checkUrl,
                        ProtocolData.MultiBuyCheckResponse.class);
        if (response != null)
        {
            result = new ResultMessage(response.resultState);
            CheckMsg item = response.item;
            // The check message comes from the item when present, else from errMsg. On 10011, with
            // support true and a user logged in, it is overwritten by errMsg.
            if (item != null)
            {
                result.setCheckMessage(item.message);
                result.setHref(response.item.href);
                result.setNeedTips(response.item.needTips);
            }
            else
            {
                result.setCheckMessage(response.errMsg);
            }
            if (support && SessionManager.isLogin())
            {
                if (response.resultState == 10011)
                {
                    result.setCheckMessage(response.errMsg);
                }
                result.imgUrl = response.imgUrl;
                result.linkUrl = response.linkUrl;
                result.money = response.money;
                result.giftMoney = response.giftMoney;
                result.need = response.need;
                result.setAdmob(response.admob);

                // The same one-time retry on 10003 as in buyChapter, again with support false.
                if (response.resultState == 10003 && LoginAction.getInstance().tryLogin())
                {
                    result = checkBatchPurchase(checkUrl, false);
                }
            }
        }
        return result;

    }

    /**
     * Buys each entity in turn in the background and hands only the last result to
     * onPurchaseFinished. With no entities the result is -20.
     */
    public static class BuyChapterTask extends AsyncTask<PaymentEntity, Long, ResultMessage>
    {
        private PurchaseCallback callback;

        private BuyChapterTask(PurchaseCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ResultMessage doInBackground(PaymentEntity... params)
        {
            ResultMessage result = new ResultMessage(-20);
            if (params != null && params.length > 0)
            {
                for (PaymentEntity entity : params)
                {
                    String buyUrl = entity.getBuyUrl();
                    // An entity's own buy URL gets BookId and ChapterId appended. Without one, a
                    // 20002 URL is built from these two values.
                    if (!TextUtils.isEmpty(buyUrl))
                    {
                        NetWriter netWriter = new NetWriter(buyUrl);
                        netWriter.append("BookId", entity.getId());
                        netWriter.append("ChapterId", entity.getChapterId());
                        buyUrl = netWriter.url();
                    }
                    else
                    {
                        NetWriter netWriter = new NetWriter();
                        netWriter.append("BookId", entity.getId());
                        netWriter.append("ChapterId", entity.getChapterId());
                        buyUrl = netWriter.url(20002);
                    }
                    // support true allows one re-login retry. The entity name is passed as the
                    // type that names its preview file.
                    result = buyChapter(buyUrl, true, entity.getChapterNewCode(), entity.getName());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultMessage result)
        {
            super.onPostExecute(result);
            if (callback != null)
            {
                callback.onPurchaseFinished(result);
            }
        }
    }

    /**
     * Processes purchase results in the background and reports the final one through
     * onPurchaseFinished. Only results coded 0 or 10000 are used. For type 6 each URL is
     * downloaded to a temporary zip and unpacked into downloadDir under the entity name. For any
     * other type the URL goes to onChapterResult, and the returned result stays -90.
     */
    public static class DownloadPurchaseTask extends AsyncTask<ResultMessage, Long, ResultMessage>
    {
        private PurchaseCallback callback;

        private String downloadDir;

        private String zipPath;

        private PaymentEntity entity;

        private String entityName;

        private int entityType;

        private DownloadPurchaseTask(PaymentEntity entity, String downloadDir,
                PurchaseCallback callback)
        {
            this.entity = entity;
            this.downloadDir = downloadDir;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so these fields are set
            // before the worker reads them. An empty directory falls back to "download/".
            downloadDir = TextUtils.isEmpty(downloadDir) ? "download/" : downloadDir;
            entityName = entity.getName();
            entityType = entity.getType();
            // One zip path per task, named by the current time in milliseconds and reused for
            // every result in the batch.
            zipPath = StorageUtils.getExistingPath("temp/") + System.currentTimeMillis() + ".zip";
        }

        @Override
        protected ResultMessage doInBackground(ResultMessage... results)
        {
            ResultMessage result = new ResultMessage(-90);
            if (results != null && results.length > 0)
            {
                for (ResultMessage r : results)
                {
                    if (r.getCode() != 0 && r.getCode() != 10000)
                    {
                        continue;
                    }
                    String url = r.getDownloadUrl();
                    // 类型6：下载压缩包后解压到下载目录
                    if (entityType == 6)
                    {
                        ResultMessage2 downloadResult = DownloadManager
                                .getInstance()
                                .download(url, zipPath,
                                        -1);
                        // A null or non-zero download result reports the error, sets the result to
                        // -9 and moves on to the next URL.
                        if (downloadResult == null || downloadResult.getCode() != 0)
                        {
                            Analytics.reportDownloadError(url,
                                    zipPath,
                                    downloadResult == null ? null : downloadResult.errorInfo,
                                    "", "", "", "", AnalyticsParams.getCommonParams());
                            result = new ResultMessage(-9);
                            continue;
                        }
                        result = ZipExtractor.extract(
                                zipPath, downloadDir,
                                entityName, true);

                        // A null extract result becomes -9. On code 0 the temporary zip is
                        // deleted. On any other code the zip is kept and the unzip error is
                        // reported.
                        if (result == null)
                        {
                            result = new ResultMessage(-9);
                        }
                        else if (result.getCode() == 0)
                        {
                            File tempFile = new File(zipPath);
                            if (tempFile.exists())
                            {
                                tempFile.delete();
                            }
                        }
                        else
                        {
                            Analytics.reportUnzipError(url,
                                    downloadDir,
                                    result.errorInfo, "", "", "", "");
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onChapterResult(url,
                                    entityName,
                                    entityType);
                        }
                    }
                }
            }
            // Holds the outcome of the last type-6 result processed, because each one overwrites
            // it.
            return result;
        }

        @Override
        protected void onPostExecute(ResultMessage result)
        {
            super.onPostExecute(result);
            if (callback != null)
            {
                callback.onPurchaseFinished(result);
            }
        }
    }

}
