/*
 * Measures how long one book is read and reports it, and asks once per chapter whether to show a
 * reading reward. Construction reports the book open on protocol 50051 when a book id is given.
 * startReading stamps the monotonic clock, and commitReadingTime sends the whole seconds since
 * that stamp on protocol 50043. Only a successful upload restarts the stamp, so the next commit
 * counts time from that point. requestReward queries protocol 3907 for each new chapter index and
 * shows, or updates, a ReadingRewardPopup on the activity when the server asks for it. The
 * committing flag drops commits while an upload is in flight.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.SystemClock;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.netprotocol.parser.CountLinkHashMap;

import java.lang.ref.WeakReference;

/**
 * 阅读时间追踪
 */
public class ReadingTimeTracker {
    /**
     * Protocol number for uploading reading time.
     */
    public static final int TIME_COMMIT_PROTOCOL = 50043;

    /**
     * 43,200,000 ms, i.e. twelve hours; a longer gap since startTime is treated as invalid and not
     * sent.
     */
    public static final long MAX_VALID_DURATION = 1000 * 43200L;

    private static final String SEPARATOR = ",";

    /**
     * Held weakly so the tracker does not keep the activity reachable; reward popups are skipped
     * once it is gone.
     */
    private final WeakReference<TextViewerActivity> activityRef;
    // 当前阅读的书籍id
    private String bookId;
    // 本次阅读开始时间
    long startTime;
    // 是否正在上传时间
    boolean committing = false;

    // 已上报阅读奖励的章节
    private CountLinkHashMap reportedChapters = new CountLinkHashMap();

    // 本地阅读奖励
    private ReadingRewardPopup popup;

    /**
     * A null id is stored as "", but reportBookOpen receives the raw argument and skips the open
     * report when it is empty.
     */
    public ReadingTimeTracker(TextViewerActivity textViewerActivity, String bookId) {
        this.activityRef = new WeakReference<>(textViewerActivity);
        this.bookId = bookId == null ? "" : bookId;
        reportBookOpen(bookId);
    }

    /**
     * Dismiss errors are swallowed and the reference is always cleared, so the next reward builds
     * a fresh popup.
     */
    public void dismissRewardPopup() {
        if(popup != null) {
            try {
                popup.dismiss();
            }catch (Throwable e) {
            }

            popup = null;
        }
    }

    public void flushReadingTime() {
        // 阅读结束，上传阅读时间
        commitReadingTime();
    }

    /**
     * Until this runs, startTime is 0 and commitReadingTime returns immediately.
     */
    public void startReading() {
        // 计时开始
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A popup that is still showing is reused by swapping its reward; one that is no longer
     * showing is dismissed and replaced.
     */
    private void showRewardPopup(Activity activity, ProtocolData.Response_3907 reward) {
        if(popup != null) {
            if(popup.isShowing()) {
                popup.setReward(reward);
                return;
            }else {
                try {
                    popup.dismiss();
                    popup = null;
                }catch (Throwable e) {
                }
            }
        }

        popup = new ReadingRewardPopup(activity, reward);
        popup.show();
    }

    private void reportBookOpen(String bookId) {
        if(StringUtil.isEmpty(bookId))
            return;

        DataListener dataListener = new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.BaseResponse result, LoadOptions loadOptions) {
                // The open report only logs failures; it changes no tracker state.
                if (BaseNdData.RESULT_SUCCSSED != result.resultState) {
                    LogUtil.d("reading time commit fail!:" + result.errMsg);
                }
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                LogUtil.d("reading time commit fail!:" + errorCode);
            }

            @Override
            public void onException(int requestCode, int errorCode, LoadOptions loadOptions, Throwable e) {
                DataListenerHelper.dispatchException(this, requestCode, errorCode, loadOptions, e);
            }
        };

        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);

        String netUrl = netWriter.url(50051);
        DataRequestManager dataRequestManager = new DataRequestManager();
        dataRequestManager.requestData(RefreshType.ACT, 50051, netUrl, ProtocolData.BaseResponse.class, null, null, dataListener, true);
    }

    /**
     * committing is set before the request and cleared in onPulled and onError, which keeps
     * concurrent commits from double-counting the same interval.
     */
    private void sendReadingTime(String bookId, int duration) {
        committing = true;
        DataListener dataListener = new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.BaseResponse result, LoadOptions loadOptions) {
                committing = false;
                if (BaseNdData.RESULT_SUCCSSED == result.resultState) {
                    // 重新开始计时
                    startTime = SystemClock.elapsedRealtime();
                    if(AppConfig.defaultFlag)
                        LogUtil.d("reading time commit succeed!");
                }else {
                    if(AppConfig.defaultFlag)
                        LogUtil.d("reading time commit fail!:" + result.errMsg);
                }
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                committing = false;
                if(AppConfig.defaultFlag)
                    LogUtil.d("reading time commit fail!:" + errorCode);
            }

            @Override
            public void onException(int requestCode, int errorCode, LoadOptions loadOptions, Throwable e) {
                DataListenerHelper.dispatchException(this, requestCode, errorCode, loadOptions, e);
            }
        };

        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        // The same seconds value is sent under both the Times and Time keys.
        netWriter.append("Times", duration);
        netWriter.append("Time", duration);

        DataRequestManager dataRequestManager = new DataRequestManager();
        String netUrl = netWriter.url(TIME_COMMIT_PROTOCOL);
        dataRequestManager.requestData(RefreshType.ACT, TIME_COMMIT_PROTOCOL, netUrl, ProtocolData.BaseResponse.class, null, null, dataListener, true);
    }

    /**
     * Asks the server once per chapter index whether this chapter earns a reward popup.
     */
    public void requestReward(BookChapterInfo chapterInfo) {
        // 无有效的章节信息
        if(chapterInfo == null)
            return;

        if(reportedChapters.containsKey(chapterInfo.chapterIndex))
            return;

        // The index is recorded before the request, so a chapter whose request fails is not asked
        // about again by this tracker.
        reportedChapters.put(chapterInfo.chapterIndex, 1);

        DataRequestManager dataRequestManager = new DataRequestManager();
        NetWriter netWriter = new NetWriter();
        netWriter.append("ChapterIndex", chapterInfo.chapterIndex);
        netWriter.append("bookId", chapterInfo.bookId);

        String netUrl = netWriter.url(3907);

        DataListener<ProtocolData.Response_3907> dataListener = new DataListener<ProtocolData.Response_3907>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.Response_3907 result, LoadOptions loadOptions) {
                if (BaseNdData.RESULT_SUCCSSED == result.resultState) {
                    // A popup appears only on a successful response with isShow set; errors are
                    // ignored.
                    if(result.isShow) {
                        // show popup
                        if (activityRef.get() != null) {
                            showRewardPopup(activityRef.get(), result);
                        }
                    }
                }
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                // ignore, if exception occurs
            }

            @Override
            public void onException(int requestCode, int errorCode, LoadOptions loadOptions, Throwable e) {
                DataListenerHelper.dispatchException(this, requestCode, errorCode, loadOptions, e);
            }
        };
        dataRequestManager.requestData(RefreshType.ACT, 3907, netUrl, ProtocolData.Response_3907.class, null, null, dataListener, true);
    }

    /**
     * Copied to a local so the whole check uses one value even if a success callback resets the
     * field meanwhile.
     */
    public void commitReadingTime() {
        long startTime = this.startTime;

        // 并未启动计时
        if (startTime <= 0)
            return;

        if(committing)
            return;

        // 计算时间差
        long duration = SystemClock.elapsedRealtime() - startTime;

        // Whole seconds only, truncated; e.g. 125,400 ms sends 125, while 800 ms or anything over
        // twelve hours is just logged. Neither case resets startTime, so later commits still
        // measure from the same start.
        if (duration >= 1000 && duration <= MAX_VALID_DURATION) {
            int time = (int) (duration / 1000);
            // 超过一秒
            try {
                // Errors while building or sending the request are logged rather than thrown to
                // the reader.
                sendReadingTime(bookId, time);
            }catch (Throwable e) {
                LogUtil.d(e);
            }
        }else {
            if(AppConfig.defaultFlag)
                LogUtil.d("time not valid:" + duration);
        }
    }
}
