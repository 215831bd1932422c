/*
 * Runs a server-driven portal page: it reads a visit URL from the intent, hands it to a StyleView
 * for loading, and reacts to the loaded response by switching between a book-detail layout, a
 * comment layout, a style-10 layout or a default one. The inner StyleListener's onLoaded sets the
 * mode flags (detailStyle, commentMode, style10Mode) and stores share, collect and bottom-bar
 * data, which later callbacks such as child-item clicks, the collect toggle, sharing and comment
 * posting then read. Comments are posted through onStyleSelected as 7001 requests, and the
 * returned item is spliced into the last form. Reply, vote and delete events arrive through the
 * ActivityTracker handler registered in onCreate. The tab bar and waiting view are toggled on most
 * page transitions, and finish() chooses between a group redirect and a normal finish.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.analytics.TrackReporter;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.floatview.FloatViewManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.mutil.RealNameChecker;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.share.ShareCallback;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareParams;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.creator.ReadUserDoListener;
import com.tormelin.zone.adapter.creator.UpvoteHelper;
import com.tormelin.zone.adapter.creator.WinMsgItemCreator;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.search.SearchItems;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.tormelin.zone.adapter.FormHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import app.item.DownloadTaskRecord;
import lifecycle.AppLifecycleHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one portal page per instance; all mode flags below describe the page last delivered to
 * StyleListener.onLoaded, so they stay at their defaults until the first load completes.
 */
public class StyleActivity extends BaseStyleActivity {
    public static final String SHARE_PACKAGE = "com.umeng.share";
    public static final String KEY_TITLE = "param_key_title";
    public static final String KEY_FROM_USERGRADE = "param_key_from_usergrade";
    public static final String KEY_CODE_VISIT_URL = "code_visit_url";
    public static final String KEY_LOGOUT = "logout";
    public static final String KEY_IS_FROM_READ = "isFromRead";

    /**
     * Length of the pulse built by createScaleAnimation, in milliseconds.
     */
    private static final int ANIMATION_DURATION_MS = 300;

    /**
     * Created at the start of onCreate; almost every method below dereferences it without a null
     * check, so none of them may run before onCreate.
     */
    StyleView styleView;
    private CommentFloatHelper notifier;
    /**
     * Created in initData and handed to styleView in initView; onDestroy destroys it and sets it
     * to null.
     */
    private DataRequestManager dataPuller;
    private IDrawablePullover drawablePuller;

    /**
     * visitUrl comes from the KEY_CODE_VISIT_URL extra and is replaced on onNewIntent only inside
     * styleView; bookId is set only from style8.resID when a detail page loads, so it stays null
     * on other pages.
     */
    private String visitUrl, title, headButtonAction, bookId;
    /**
     * Hrefs of controls 0 and 1 of the 9002 response parsed for comment pages; control 1 is also
     * installed as the vote URL.
     */
    private String firstControlHref, secondControlHref;
    /**
     * Seeded from the caption of 9002 control 0 and increased by one after each successfully
     * posted comment; the insertion rule in onStyleSelected depends on it.
     */
    private int commentCount = 0;
    private int secondControlCount;

    /**
     * Set to true whenever an ndaction is dispatched through NdActionDispatcher.of(this), and
     * cleared on the back key.
     */
    private boolean navigating = false;
    /**
     * Only StyleListener.onLoaded sets these three modes; commentMode and style10Mode are never
     * true together after a load.
     */
    private boolean commentMode = false;
    public boolean detailStyle = false;
    private boolean style10Mode = false;
    private boolean fromUserGrade;
    /**
     * Read and written under synchronized(this) so that initViewSafely cannot start building the
     * view after onDestroy has begun.
     */
    private boolean destroyed;

    /**
     * Snapshot of styleView scroll/history, saved in onPause and before opening a child page
     * inside the group, and restored in onNewIntent when nothing else changed.
     */
    private StyleLayout.HistoryState historyState;
    private boolean shareEnabled = true;

    /**
     * Current reply target (URL, user name, hint name, readuserdo URL); filled by the
     * OPERATION_REPLY event and bound to the view by onDataClear.
     */
    ReplyState replyState = new ReplyState();
    /**
     * Book id taken from the visit URL's "id" query parameter, or from the manual "&id=" scan when
     * that is empty; onResume and onDownloadComplete_book match downloads against it.
     */
    private String urlBookId = null;

    /**
     * Share fields filled from the Style8 and Style5 items of a detail page; shareIntroduce is
     * overwritten with its stripped and possibly cut form by prepareShareContent.
     */
    private String shareUrl, shareTitle, shareImage, shareIntroduce, shareText;
    ProtocolData.Response_9002 response9002;

    private ShareCallback shareCallback;

    private boolean pending = false;
    private boolean fromRabbitMq = false;
    private boolean fromRead = false;

    public static final String INPUT_VOTE = "input_vote";
    public static final String INPUT_EVENT = "input_event";
    public static final String INPUT_OPERATION = "input_operation";
    public static final String INPUT_VOTE_STATE = "input_vote_state";
    public static final String INPUT_VOTE_COMMENT_ID = "input_vote_comment_id";

    public static final int OPERATION_REPLY = 1;
    public static final int OPERATION_CLEAR_REPLY = 2;
    public static final int OPERATION_VOTE = 3;
    public static final int OPERATION_VOTE_COMMENT = 4;
    public static final int OPERATION_DELETE_COMMENT = 5;

    /**
     * Item clicks from the style views; an empty URL is dropped, any other goes to handleNdAction
     * together with the item's bundle.
     */
    private SuperStyleView.OnStyleClickListener commentClickListener = new SuperStyleView.OnStyleClickListener() {
        @Override
        public void onStyleClick(NdDataConst.FormStyle style, String url, View view, Bundle bundle) {
            if (!TextUtils.isEmpty(url)) {
                handleNdAction(url, bundle);
            }
        }
    };

    /**
     * Set in initShareCallback to the group parent when there is one, otherwise mContext;
     * prepareShareContent dereferences it, so initShareCallback must have run first.
     */
    private Context context;

    /**
     * True while the page's first item is a Style58; updateShareButtons then returns without
     * touching the head or share buttons.
     */
    private boolean hasAddComment = false;
    private String shareLink;
    private boolean pendingLoad = false;

    /**
     * -1 until a comment page loads and copies isSortAsc; in onStyleSelected a value of 0 puts a
     * new comment at the front of the last form and any other value appends it.
     */
    private int sortOrder = -1;
    ProtocolData.PortalItem_BaseStyle currentItem;
    private ProtocolData.PortalItem_Style19 style19;
    private ProtocolData.PortalItem_Style8 style8;
    private AndroidBug5497Workaround bug5497Workaround;
    private StyleListener styleListener;
    /**
     * Starts true and stays true when the visit URL is empty; parseUrlParams sets it true only
     * when the "ishideshare" parameter is exactly "1". updateShareButtons shows the share tip when
     * it is false.
     */
    private boolean hideShare = true;
    /**
     * Set in onCreate from the "ishidesearch" extra; only the string "1" hides the head button.
     */
    private boolean hideSearch = false;

    /**
     * Pushes the title to the view; bars are recomputed only when there is a non-empty title.
     */
    private void applyTitle() {
        styleView.setTitle(title);
        if (!TextUtils.isEmpty(title))
            refreshBottomBar();
    }

    private void updateCommentCount() {
        styleView.setCommentCount(commentCount);
    }

    /**
     * Fallback id scan used when the query parse finds no id. For "x?a=1&id=42&b=2" the match
     * starts at "&id=", the next "&" after it ends the slice, giving "&id=42", and stripping the
     * prefix leaves "42". With no later "&", indexOf returns -1 and the slice runs to the end of
     * the URL. A URL whose id follows "?" instead of "&" is not matched.
     */
    private void parseIdFromUrl() {
        if (!TextUtils.isEmpty(visitUrl) && visitUrl.contains("&id=")) {
            int idx = visitUrl.indexOf("&id=");
            int idx_ = visitUrl.indexOf("&", idx + 1);
            int end = idx_ <= 0 ? visitUrl.length() : idx_;
            urlBookId = visitUrl.substring(idx, end);
            if (!TextUtils.isEmpty(urlBookId)) {
                urlBookId = urlBookId.replace("&id=", "");
            }
        }
    }

    /**
     * For an ndaction URL the wrapped inner URL is parsed when it is non-empty, otherwise the
     * ndaction string itself. An opaque URI makes getQueryParameter throw, which the catch
     * absorbs, leaving urlBookId null for the fallback and hideShare unchanged.
     */
    private void parseUrlParams() {
        if (TextUtils.isEmpty(visitUrl)) return;
        String realUrl = visitUrl;
        if (realUrl.contains("ndaction:")) {
            NdActionBase.NdActionUrl url = NdActionBase.NdActionUrl.parse(realUrl);
            if (url != null && url.getInnerUrl() != null && !url.getInnerUrl().isEmpty())
                realUrl = url.getInnerUrl();
        }
        try {
            Uri uri = Uri.parse(realUrl);
            urlBookId = uri.getQueryParameter("id");
            String ishideshare = uri.getQueryParameter("ishideshare");
            hideShare = !TextUtils.isEmpty(ishideshare) && ishideshare.equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the query parse runs first and the manual "&id=" scan only fills urlBookId
     * when that parse found nothing. styleView must already exist because detail URLs
     * (actionid=8001) hide the tab bar and show its waiting view here.
     */
    private void initData() {
        dataPuller = new DataRequestManager();
        drawablePuller = DrawablePulloverHolder.getPullover();

        visitUrl = getIntent().getStringExtra(KEY_CODE_VISIT_URL);

        parseUrlParams();

        if (TextUtils.isEmpty(urlBookId)) {
            parseIdFromUrl();
        }

        title = getIntent().getStringExtra(KEY_TITLE);
        fromUserGrade = getIntent().getBooleanExtra(KEY_FROM_USERGRADE, false);
        if (!TextUtils.isEmpty(visitUrl) && visitUrl.contains("actionid=8001")) {
            ClickStatistics.trackClick(this, "SJXQ-000", "打开书籍详情页");
            Changdu.setTabBarVisibility(this, View.GONE);
            styleView.setWaitingVisible(true);
        }
        // The "pos" value comes from the ndaction parameters when the URL parses as an ndaction,
        // otherwise from the plain URL's query string; it is passed to the view only when present.
        if (!TextUtils.isEmpty(visitUrl)) {
            NdActionBase.NdActionUrl url = NdActionBase.NdActionUrl.parse(visitUrl);
            if (url != null) {
                Object pos = null;
                // A null parameter map surfaces as a NullPointerException, caught here so pos
                // stays null and nothing is set.
                try {
                    pos = url.getParameters().get("pos");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (pos != null) {
                    styleView.setPos(pos.toString());
                }
            } else {
                Uri uri = Uri.parse(visitUrl);
                if (uri != null) {
                    String pos = uri.getQueryParameter("pos");
                    if (!StringUtil.isEmpty(pos)) {
                        styleView.setPos(pos);
                    }
                }
            }
        }
    }

    /**
     * Wires the pullers, the style listener and the item-click listener into styleView before
     * loadUrl, so the first response already has its listeners and pullers in place.
     */
    private void initView() {
        applyTitle();
        // Pages opened from the user-grade flow replace the head title with the change label.
        if (fromUserGrade) {
            styleView.setHeadTitle(R.string.change_label);
        }

        styleListener = new StyleListener();
        styleView.setStyleListener(styleListener);

        styleView.setDrawablePuller(drawablePuller);
        styleView.setDataPuller(dataPuller);
        styleView.setStyleItemListener(commentClickListener);
        // Model code from the intent, 0 when absent; getModelCode reads the same extra.
        styleView.setModelCode(getIntent().getIntExtra("PARAM_MODEL_CODE", 0));

        // Starts the network load; the result comes back asynchronously through
        // StyleListener.onLoaded or onFailed.
        styleView.loadUrl(visitUrl, false);
    }

    /**
     * Only acts when hosted in a parent activity group; outside comment mode the tab bar is shown
     * and the waiting view hidden, while comment pages keep both as they are.
     */
    private void restoreTabBar() {
        if (getParent() == null) return;
        if (detailStyle) {
            Changdu.setTabBarVisibility(this, View.VISIBLE);
            styleView.setWaitingVisible(false);
        } else if (commentMode) {
            // comment pages keep the tab bar as it is
        } else {
            Changdu.setTabBarVisibility(this, View.VISIBLE);
            styleView.setWaitingVisible(false);
        }
    }

    /**
     * Builds the share callback used by shareContent and sets the context field that
     * prepareShareContent relies on.
     */
    private void initShareCallback() {
        context = getParent() != null ? getParent() : mContext;

        shareCallback = new ShareCallback() {
            @Override
            public void onShareCancel(int shareType) {

            }

            @Override
            public void onShareSuccess(int shareType) {
                Log.i("hello", "分享成功······");
                //分享上报
                NdActionBase.NdActionUrl ndActionUrl = NdActionBase.NdActionUrl.parse(visitUrl);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("BookId", bookId);
                try {
                    String type = ndActionUrl.getParameter("detailtype");
                    if (!TextUtils.isEmpty(type)) {
                        params.put("type", type);
                    }
                } catch (Throwable throwable) {
                    if (AppConfig.debug)
                        throwable.printStackTrace();
                }
                // The server reply decides the toast: success shows its message or the default
                // share text and switches the view's share flag off; any other result shows the
                // error message; a null response is ignored.
                ShareReporter.reportShare(shareType, params, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int id, ProtocolData.BaseResponse response, LoadOptions options) {
                        if (response == null) return;
                        if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                            if (!StringUtil.isEmpty(response.errMsg)) {
                                ToastUtil.showToast(response.errMsg);
                            } else {
                                ToastUtil.showToast(R.string.share_success);
                            }
                            if (styleView != null)
                                styleView.setShareEnabled(false);
                        } else {
                            ToastUtil.showToast(response.errMsg);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, LoadOptions options) {
                        ToastUtil.showToast("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int id, int resultState, LoadOptions options, Throwable exception) {
                        DataListenerHelper.dispatchException(this, id, resultState, options, exception);
                    }
                });
            }

            @Override
            public void onShareError(int shareType, Throwable error) {

                // Shows the failure's message text as the toast.
                ToastUtil.showToast(error.getMessage());
            }
        };
    }

    /**
     * Passes false, which shows the tab bar and hides the waiting view.
     */
    private void hideWaitingView() {
        updateTabBarVisible(false);
    }

    /**
     * true hides the tab bar and false shows it; the waiting view is hidden in both cases.
     */
    private void updateTabBarVisible(boolean isThroughPush) {
        Changdu.setTabBarVisibility(this, isThroughPush ? View.GONE
                : View.VISIBLE);
        styleView.setWaitingVisible(false);
    }

    private void findCommentPosition() {
        ArrayList<ProtocolData.PortalForm> form = styleView.getFormList();
        int i = 0;
        for (i = 0; i < form.size(); i++) {
            if (form.get(i).style == NdDataConst.FormStyle.COMMENT.value) {
                return;
            }
        }
    }

    /**
     * Gives the view the page's own visit URL as its source; called once a detail page is set up.
     */
    private void refreshSource() {
        if (styleView != null) {
            styleView.setSourceUrl(visitUrl);
        }
    }

    /**
     * Chooses the share URL by product flag: one product uses a per-book resource URL, another the
     * bare pay URL, otherwise the pay URL gets the device/book parameters appended with "&" or "?"
     * depending on whether it already has a query. A non-empty Style5 share link overrides all of
     * these.
     */
    private void prepareShareContent() {
        String urlparameter = String.format(getString(R.string.share_url_parameter), ApplicationInit.deviceIdentifier, bookId);
        if (ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)) {
            shareUrl = context.getResources().getString(R.string.book_details_share_url, bookId);
        } else if (ResourceUtil.getBoolean(R.bool.is_stories_product)) {
            shareUrl = AppConstants.defaultPayUrl;
        } else if (AppConstants.defaultPayUrl.contains("?")) {
            shareUrl = AppConstants.defaultPayUrl + "&" + urlparameter;
        } else {
            shareUrl = AppConstants.defaultPayUrl + "?" + urlparameter;
        }
        if (!TextUtils.isEmpty(shareLink)) {
            shareUrl = shareLink;
        }

        // Share type 1 is sent together with the book id.
        ShareParams params = new ShareParams();
        params.setBookId(bookId);
        params.setShareType(1);

        String headIntroduce = context.getResources()
                .getString(R.string.changdu_share)
                + (ResourceUtil.getBoolean(R.bool.is_stories_product) ? "《" + shareTitle + "》" : "");
        String appName = context.getResources().getString(R.string.app_name);

        // The introduction is cut so that head text plus intro fit a 130-character budget.
        // Example: head of 10 chars and app name of 5 leave 115; a 200-char intro is cut to 115
        // and followed by "···@" and the app name, while a 60-char intro is kept whole and ends
        // with "。@" and the app name.
        int sharePre_SuffixCount = headIntroduce.length() + appName.length();
        if (shareIntroduce != null) {
            // HTML is stripped before counting, so the limit applies to visible text; the stored
            // field is replaced by this stripped form.
            shareIntroduce = HtmlUtils.stripHtml(shareIntroduce).toString();
            int count = shareIntroduce.length();
            //判断分享的内容是否超长
            if (count > (130 - sharePre_SuffixCount)) {
                shareIntroduce = shareIntroduce.substring(0, (130 - sharePre_SuffixCount));
                shareText = headIntroduce + shareIntroduce + "···@" + appName;
            } else {
                shareText = headIntroduce + shareIntroduce + "。" + "@" + appName;
            }
        } else {
            // Without an introduction the text is just the head, a full stop and the app name.
            shareText = headIntroduce + "。" + "@" + appName;
        }

        // Hands the assembled image, text, title, URL and params to the share screen; shareContent
        // launches it afterwards with the callback.
        ShareDownUpActivity.shareWithParams(shareImage, shareText, shareTitle,
                shareUrl, 0, params);
    }

    /**
     * Acts only on detail pages. With show true it hides the tab bar, shows the waiting view and
     * gives the view every child except type 5, seeding unreadCount from the 30001 item only while
     * it is still zero; with show false it shows the tab bar and hides the waiting view.
     * pendingShow is not read.
     */
    private void showStyle19Items(ProtocolData.PortalItem_Style19 portalItem, boolean show,
                                  boolean pendingShow) {

        if (detailStyle) {
            styleView.setPendingFlag(true);
            if (show) {
                int count = 0;
                Changdu.setTabBarVisibility(this, View.GONE);
                styleView.setWaitingVisible(true);

                // A null item or item list returns after hiding the tab bar, leaving the bottom
                // items the view already had.
                if (portalItem != null) {
                    ArrayList<ProtocolData.PortalItem_Style19_Child> items = portalItem.items;
                    if (items != null) {
                        count = items.size();
                        ProtocolData.PortalItem_Style19_Child item;
                        ArrayList<ProtocolData.PortalItem_Style19_Child> noListenChildItemList = new ArrayList<ProtocolData.PortalItem_Style19_Child>();
                        for (int i = 0; i < count; i++) {
                            item = portalItem.items.get(i);
                            if (item.actionUrl.contains("actionid=30001")) {
                                if (unreadCount == 0) {
                                    unreadCount = portalItem.items.get(i).newCount;
                                }
                            }

                            // type 5 items are left out of the bottom bar
                            if (item.type != 5) {
                                noListenChildItemList.add(item);
                            }
                        }
                        styleView.setStyle19Items(noListenChildItemList);
                        return;
                    }
                }
                return;
            }
            Changdu.setTabBarVisibility(this, View.VISIBLE);
            styleView.setWaitingVisible(false);
        }
    }

    /**
     * Share data is rebuilt first so the share screen sees the current title, text and URL before
     * it is opened with the callback.
     */
    private void shareContent() {
        prepareShareContent();
        ShareDownUpActivity.shareWithCallback(this, shareCallback);
    }

    /**
     * The index set on the layout's shared styleClickTracker tells the listener which bottom
     * action produced the result. Only URLs containing actionid 30001, 40006 or 40019 are
     * dispatched; any other URL is ignored.
     */
    private void openActionWithType(final String actionUrl, final int type) {
        Context context = getParent() != null ? getParent() : mContext;

        ReadUserDoListener replyListener = getStyleLayout().styleClickTracker;
        replyListener.index = type;
        if (actionUrl.contains("actionid=30001")) {
            NdActionDispatcher.dispatchUrl(
                    (Activity) context, actionUrl, "",
                    null,
                    replyListener);
        } else if (actionUrl.contains("actionid=40006")) {
            NdActionDispatcher.dispatchUrl(
                    (Activity) context, actionUrl, "",
                    null,
                    replyListener);
        } else if (actionUrl.contains("actionid=40019")) {
            NdActionDispatcher.dispatchUrl(
                    (Activity) context, actionUrl, "",
                    null,
                    replyListener);
        }
    }


    /**
     * Adds one to the unread counter seeded from the 30001 bottom item.
     */
    public void incrementCount() {
        unreadCount++;
    }

    /**
     * Closes the page: resets the bars and finishes, after telling AppUtil the detail page is
     * being left; finish() repeats the bar reset itself.
     */
    @Override
    public void onPageEnter() {
        AppUtil.onDetailExit(this);
        resetBottomBar();
        restoreTabBar();
        finish();
    }

    /**
     * Maps bottom-bar child types to actions; types 1, 3 and 4 go through openActionWithType with
     * listener indexes 2, 4 and 6, types 6 and 8 are dispatched directly with no listener, and any
     * other type, including 5, does nothing here.
     */
    @Override
    public void onChildItemClick(ProtocolData.PortalItem_Style19_Child child) {
        if (child == null) {
            return;
        }

        switch (child.type) {
            case 1: {
                Analytics.trackEvent(this, "80010", "书籍详情_打赏");
                ClickStatistics.trackClick(this, "SJXQ-DS-001", "书籍详情-底部打赏");
                openActionWithType(child.actionUrl, 2);
                break;
            }
            case 2: {
                Analytics.trackEvent(this, "80009", "书籍详情_评论/发表评论");
                ClickStatistics.trackClick(this, "SJXQ-PL-000", "书籍详情-底部评论图标");
                // The first comment tap only scrolls the list to the comment section and sets the
                // flag; the next tap records the track path and opens the comment action with
                // index 1.
                if (getStyleLayout().scrolledToComment) {
                    saveTempTrackPath(60030000);
                    reportTrackPositionAbsolute(60030000);
                    openActionWithType(child.actionUrl, 1);
                } else {
                    getStyleLayout().scrollToCommentSmooth();
                    getStyleLayout().scrolledToComment = true;
                }
                break;
            }
            case 3: {
                openActionWithType(child.actionUrl, 4);
                break;
            }
            case 4: {
                Analytics.trackEvent(this, "80011", "书籍详情_送礼");
                openActionWithType(child.actionUrl, 6);
                break;
            }
            case 6: {
                Analytics.trackEvent(this, "80066", "书籍详情-批量购买");
                ClickStatistics.trackClick(this, "SJXQ-XZ-001", "书籍详情-下载");
                TrackReporter.reportPosition(60060000L);
                NdActionDispatcher.dispatchUrl(this, child.actionUrl, "", null, null);
                break;
            }
            case 8: {
                NdActionDispatcher.dispatchUrl(this, child.actionUrl, "", null, null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mirrors the loading state into the style view after the base class has handled it.
     */
    @Override
    public void setLoadingState(boolean loading, boolean cancelabled) {
        super.setLoadingState(loading, cancelabled);

        styleView.setLoadingState(loading, cancelabled);
    }

    /**
     * Looks up the type-5 child of the stored Style19 footer; the loop does not break, so the last
     * type-5 child wins. The click is recorded before the URL check, and nothing is dispatched
     * when no type-5 child has a URL.
     */
    @Override
    public void onPageLeave() {
        if (style19 != null) {
            if (style19.items == null) {
                return;
            }
            ClickStatistics.trackClick(this, "SJXQ-LJYD-001", "书籍详情-立即阅读");

            String globalActionUrl = "";
            for (ProtocolData.PortalItem_Style19_Child child : style19.items) {
                if (child.type == 5) {
                    globalActionUrl = child.actionUrl;
                }
            }
            if (StringUtil.isEmpty(globalActionUrl)) {
                return;
            }
            navigating = true;
            NdActionHandler nativeHandler = getNdActionHandler();
            // Each dispatch gets a fresh request id; the pre-increment makes the first one 1.
            NdActionDispatcher.of(this).dispatch(null, globalActionUrl, null,
                    nativeHandler, true, ++requestId);
        }
    }

    /**
     * Re-runs the first type-2 (comment) child's action with listener index 1; without a Style19
     * footer or a type-2 child nothing happens.
     */
    @Override
    public void onDataRefresh() {
        if (style19 == null || style19.items == null) {
            return;
        }
        ProtocolData.PortalItem_Style19_Child replyChild = null;
        for (ProtocolData.PortalItem_Style19_Child child : style19.items) {
            if (child.type == 2) {
                replyChild = child;
                break;
            }
        }
        if (replyChild == null) return;

        Context context = this;

        ReadUserDoListener replyListener = getStyleLayout().styleClickTracker;
        replyListener.index = 1;
        NdActionDispatcher.dispatchUrl(
                (Activity) context, replyChild.actionUrl, "", null, replyListener);
    }

    /**
     * Rebinds the current reply state to the view, which is how a reply target set by
     * OPERATION_REPLY is pushed back into the input area.
     */
    @Override
    public void onDataClear() {
        if (styleView != null)
            styleView.bindReplyState(replyState);
    }

    /**
     * Read together with the Style19 footer; onLoaded overwrites it from the 30001 item while
     * showStyle19Items only fills it when zero.
     */
    private int unreadCount = 0;
    private long requestId = 0L;

    public boolean isPending() {
        return pending;
    }

    /**
     * The view's tag must be a String URL; a tag of another type makes the cast throw. On success
     * the loading state is cleared.
     */
    @Override
    public void doReward(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            NdActionDispatcher.dispatchUrl(this, (String) tag, "", null,
                    new ReaduserdoNdAction.ReadUserDoListener() {

                        @Override
                        public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                            setLoadingState(false, true);
                        }

                        @Override
                        public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                        }
                    });
        }
    }

    /**
     * Toggles the book's collect state. hasCollect 0 means not yet collected, so the view is
     * switched to collected at once and the request carries the current flag value. Success moves
     * the count by one, up when collecting and down but not below zero when removing, then flips
     * the flag: "7" with hasCollect 0 becomes "8" with hasCollect 1. Failure lowers the count by
     * one (floored at "0") and marks the book uncollected whichever way was attempted.
     */
    @Override
    public void onViewReady() {
        if (style8 == null) return;

        styleView.setCollected(style8.hasCollect == 0);
        if (style8.hasCollect == 0)
            ClickStatistics.trackClick(this, "SJXQ-SC-001", "书籍详情-收藏");
        NdActionDispatcher.dispatchUrl(this, style8.collectAction, String.valueOf(style8.hasCollect),
                null,
                new ReaduserdoNdAction.ReadUserDoListener() {

                    @Override
                    public void onReadUserDoSuccess(
                            ProtocolData.Response_7001 response) {
                        // A non-numeric collectNum throws NumberFormatException, caught so the
                        // count is left as it was while the collected flag is still updated below.
                        try {
                            int i = StringUtil.isEmpty(style8.collectNum) ? 0 : Integer
                                    .valueOf(style8.collectNum).intValue();
                            style8.collectNum = String.valueOf(style8.hasCollect == 0 ? i + 1 : Math.max(i - 1, 0));
                            styleView.setCollectNum(style8.collectNum);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        styleView.setCollected(style8.hasCollect == 0);
                        style8.hasCollect = style8.hasCollect == 0 ? 1 : 0;
                    }

                    @Override
                    public void onReadUserDoFail(
                            ProtocolData.Response_7001 response) {
                        try {
                            int i = StringUtil.isEmpty(style8.collectNum) ? 0
                                    : Integer.valueOf(style8.collectNum);
                            --i;
                            style8.collectNum = (i <= 0 ? "0" : String.valueOf(i));
                            styleView.setCollectNum(style8.collectNum);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        styleView.setCollected(false);
                        style8.hasCollect = 0;
                    }
                });
    }

    /**
     * Reads a boolean from the layout's data map, falling back to the default while the layout is
     * missing.
     */
    protected boolean getStyleLayoutValue(String key, boolean defaultValue) {
        StyleLayout layout = getStyleLayout();
        return layout != null ? layout.getBooleanData(key, defaultValue)
                : defaultValue;
    }

    /**
     * Prefers the server-supplied head-button action; otherwise, for user-grade pages only, opens
     * the login screen marked as coming from the personal page.
     */
    @Override
    public void onRetryRequested() {

        if (!StringUtil.isEmpty(headButtonAction)) {
            handleNdAction(headButtonAction, null);
        } else if (fromUserGrade) {
            Intent it = new Intent(this, UserLoginActivity.class);
            it.putExtra("is_from_person", true);
            startActivityForResult(it, 59768);
        }
    }

    public int getModelCode() {
        return getIntent().getIntExtra("PARAM_MODEL_CODE", 0);
    }

    /**
     * Inside the activity group the root view is not set as content (see onCreate), so lookups are
     * answered by the style view instead of the window.
     */
    @Override
    public View findViewById(int id) {
        if (isInChangduActivityGroup()) {
            return styleView.findView(id);
        } else
            return super.findViewById(id);
    }

    /**
     * Three exits: inside the group and not in single mode, the first call marks a redirect and
     * returns to the book store with CLEAR_TOP instead of finishing; in single mode it finishes
     * normally; otherwise it may relaunch the main screen for the RabbitMq entry and then
     * finishes. A repeated call while the redirect is marked falls through to the last branch.
     */
    @Override
    public void finish() {
        resetBottomBar();
        restoreTabBar();
        if (!ActivityStack.getInstance().singleMode && !AbstractActivityGroup.ActivityGroupManager.isRedirecting(this)
                && isInChangduActivityGroup()) {
            AbstractActivityGroup.ActivityGroupManager.markRedirecting(this);
            try {
                AbstractActivityGroup.ActivityGroupManager.startGroupActivity(this, BookStoreActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ActivityStack.getInstance().singleMode) {
            super.finish();
        } else {
            if (fromRabbitMq) {
                AppUtil.launchMainFromRabbitMq(this, true);
            }
            try {
                super.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to the network change by starting SearchItems with no query.
     */
    @Override
    public void onNetworkChanged() {
        SearchItems.startSearch(this, null);
    }

    public long getRequestId() {
        return requestId;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Returns the style view's root, which is also the view set as content outside the group.
     */
    @Override
    public View getRootView() {
        return styleView.getRootView();
    }

    public StyleLayout getStyleLayout() {
        return styleView.getStyleLayout();
    }

    /**
     * Posts a comment. The URL gets the encoded reply name and "&isNewComment=1"; an empty URL,
     * blank text or text over 1000 characters shows a toast and hides the waiting view without
     * sending. The text travels URL-encoded in the request body, and a locally built Style9 child
     * mirroring it is broadcast to other listeners after a successful reply.
     */
    @Override
    public void onStyleSelected(String url, final String comment) {
        if (!isWaiting()) {
            showWaiting(false, 1, true);
        }

        AnalyticsSdk.getInstance().onEvent(this, "do_comment", null);
        String toName = replyState.getToName();

        if (!TextUtils.isEmpty(toName)) {
            // The one-argument URLEncoder.encode uses the platform default charset.
            url += "&toName=" + URLEncoder.encode(toName);
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(R.string.reply_comment_url_empty,
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        }
        url += "&isNewComment=1";
        if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
            ToastUtil.showToast(R.string.reply_comment_content_empty,
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        }

        if (comment.length() > 1000) {
            ToastUtil.showToast(R.string.comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        }

        // The commentid parameter read from this map keys both the local reply item and the
        // broadcast event.
        final HashMap<String, String> params = NetWriter
                .splitParameters(url);
        // If building the body fails, bytes stays null and the request is still sent.
        byte[] bytes = null;
        try {
            SyncDataUtil.ContentParam param = new SyncDataUtil.ContentParam("content",
                    URLEncoder.encode(comment));
            bytes = SyncDataUtil.buildParamBytes(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String realUrl = UrlUtil.toRequestUrl(url);

        final ProtocolData.PortalItem_Style9_Child replyChild = new ProtocolData.PortalItem_Style9_Child();

        final ProtocolData.PortalForm replyForm = ProtocolData.getInstance().new PortalForm();

        replyChild.commentID = params.get("commentid");
        replyChild.userName = SessionManager.getUser() != null ? SessionManager.getUser().getNickName()
                : "";
        replyChild.content = comment;
        replyChild.toName = toName;
        // The local item's reply link wraps the posted URL in a readuserdo ndaction so replying to
        // it goes back to the same endpoint.
        replyChild.replyHref = "ndaction:readuserdo(" + url + ",12)";
        replyForm.dataItemList = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
        replyForm.dataItemList.add(replyChild);

        DataRequestManager requestHandler = new DataRequestManager();

        requestHandler.loadAsyncFromBytes(RefreshType.ACT,
                7001, realUrl,
                ProtocolData.Response_7001.class, null, null, new DataListener<ProtocolData.Response_7001>() {

                    @Override
                    public void onPulled(int id, ProtocolData.Response_7001 response,
                                         LoadOptions options) {
                        // Every delivered response hides the waiting view and shows the server
                        // message before its result is checked.
                        hideWaiting();

                        ToastUtil.showToast(response.errMsg);
                        int result = response.resultState;
                        if (result == BaseNdData.RESULT_SUCCSSED) {
                            // Only actionNewStatus 1 updates the page; other successful statuses
                            // just leave the toast.
                            if (response.actionNewStatus == 1) {
                                replyState.setReplyName("");
                                styleView.setReplyHint("");
                                onDataClear();
                                Bundle bundle = new Bundle();
                                ProtocolData.PortalItem_BaseStyle item9 = null;
                                // When the server's first item carries a different comment id, its
                                // reply link is rewritten to use the posted commentid, and the
                                // local item takes the server's link, href, id and reply name.
                                // Example: posted commentid 5 and server id 9 turn "commentid=9"
                                // in the link into "commentid=5", while replyChild.commentID
                                // becomes 9. Any failure here is logged and item9 may stay null.
                                try {
                                    item9 = response.formList.get(0).dataItemList.get(0);
                                    if (item9 instanceof ProtocolData.PortalItem_Style9) {
                                        ProtocolData.PortalItem_Style9 item = (ProtocolData.PortalItem_Style9) item9;
                                        if (!item.commentID.equals(replyChild.commentID)) {
                                            item.replyHref = item.replyHref.replace("commentid=" + item.commentID, "commentid=" + replyChild.commentID);
                                            replyChild.replyHref = item.replyHref;
                                            replyChild.href = item.href;
                                            replyChild.commentID = item.commentID;
                                            replyChild.toName = item.toName;
                                        }
                                    }
                                } catch (Throwable e) {
                                    LogUtil.logException(e);
                                }
                                bundle.putSerializable("action_data", response);
                                ArrayList<ProtocolData.PortalForm> list = styleView.getFormList();
                                // The count is raised before the insertion test below, which works
                                // from commentCount - 1.
                                commentCount += 1;
                                updateCommentCount();

                                // A first item in the last form that is a Style9 with empty id and
                                // content is a placeholder and is removed before a real comment is
                                // added.
                                ProtocolData.PortalItem_BaseStyle item = list.get(list.size() - 1).dataItemList.get(0);
                                if (item instanceof ProtocolData.PortalItem_Style9) {
                                    ProtocolData.PortalItem_Style9 itemLast = (ProtocolData.PortalItem_Style9) item;
                                    if ("".equals(itemLast.commentID) && "".equals(itemLast.content)) {
                                        list.get(list.size() - 1).dataItemList
                                                .remove(0);
                                    }
                                }

                                // The new item is added only when a returned item exists and
                                // either commentCount - 1 is a multiple of 20, or the last form's
                                // size is not a multiple of 20 and lags commentCount - 1 by under
                                // 20. Example: count 21 gives 20, so it is added; count 5 with 4
                                // items gives 4 - 4 = 0, so it is added; count 26 with 20 items
                                // fails both tests, so the form is left as is.
                                if (item9 != null && ((commentCount - 1) % 20 == 0 || (list.get(list.size() - 1).dataItemList.size() % 20 != 0 && (commentCount - 1) - list.get(list.size() - 1).dataItemList.size() < 20))) {
                                    if (sortOrder == 0) {
                                        list.get(list.size() - 1).dataItemList.add(0, item9);
                                    } else if (sortOrder == 1) {
                                        list.get(list.size() - 1).dataItemList.add(item9);
                                    } else {
                                        list.get(list.size() - 1).dataItemList.add(item9);
                                    }
                                    styleView.refresh();
                                }
                                // The response sent to listeners carries only the locally built
                                // reply form, under both the commentid event and the shared
                                // comment_callback event.
                                response.formList = new ArrayList<ProtocolData.PortalForm>();
                                response.formList.add(replyForm);
                                bundle.putString("command_id", params
                                        .get("commentid"));

                                ActivityTracker.getInstance().sendEvent(
                                        params.get("commentid"), bundle);
                                ActivityTracker.getInstance().sendEvent(
                                        "comment_callback", bundle);
                            }
                        } else if (result == 10003) {
                            Intent it = new Intent(StyleActivity.this,
                                    UserLoginActivity.class);
                            startActivity(it);
                        }

                    }

                    // Network failure shows a connection toast and hides the waiting view.
                    @Override
                    public void onError(int id, int errorCode,
                                        LoadOptions options) {
                        ToastUtil.showToast(R.string.net_connect_error,
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                        hideWaiting();
                    }

                    @Override
                    public void onException(int id, int resultState,
                                            LoadOptions options, Throwable exception) {
                        DataListenerHelper.dispatchException(
                                this, id, resultState, options, exception);
                    }
                }, bytes);
    }

    /**
     * Records the share click, opens the share screen and turns the view's share flag off.
     */
    @Override
    public void onScrollEnd() {
        Analytics.trackEvent(ApplicationInit.appContext, "80002", "书籍详情_分享");
        ClickStatistics.trackClick(this, "SJXQ-FX-001", "书籍详情-分享");

        shareContent();
        if (styleView != null)
            styleView.setShareEnabled(false);
    }

    /**
     * Pulses a view to 1.2 times its size around its centre over ANIMATION_DURATION_MS; with
     * fillAfter false the view returns to normal size at the end.
     */
    protected Animation createScaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setDuration(ANIMATION_DURATION_MS);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setRepeatCount(0);
        return scaleAnimation;
    }

    /**
     * Lets the style view react to the sign-in change after the base class.
     */
    @Override
    public void onSignInStateChanged() {
        super.onSignInStateChanged();

        styleView.onSignInChanged();
    }

    /**
     * True only for a detail page with a non-null title while sharing is enabled;
     * updateShareButtons uses it to show the share button instead of the head button.
     */
    public boolean getEnableHidden() {

        if (title != null && detailStyle && shareEnabled) {
            return true;
        }

        return false;
    }


    /**
     * Clears the reply target, flips the sort order (-1 or 1 become 0, 0 becomes 1), replaces any
     * "isasc=<digit>" parameter with the new value and reloads with history cleared so the old
     * scroll position is not restored.
     */
    @Override
    public void onLoginStateChanged() {
        onDataClear();
        sortOrder = sortOrder == 0 ? 1 : 0;
        String[] params = new String[]{"isasc=" + sortOrder};
        String[] removes = new String[]{"isasc=\\d"};
        getStyleLayout().setmHistoryState(null);
        getStyleLayout().loadWithParamsAndRemoves(false, false, params,
                removes);
    }

    /**
     * Comment pages hide the tab bar and show the top bar; style-10 pages only hide the tab bar;
     * other pages are left unchanged. resetBottomBar undoes the top bar part.
     */
    public void refreshBottomBar() {
        if (commentMode) {
            Changdu.setTabBarVisibility(this, View.GONE);
            styleView.setTopBarVisible(true);
        } else if (style10Mode) {
            Changdu.setTabBarVisibility(this, View.GONE);
        }
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * Handles INPUT_EVENT bundles sent through ActivityTracker, switching on INPUT_OPERATION;
     * unknown operations are ignored and every path returns false.
     */
    ActivityTracker.ActionHandler actionHandler = new ActivityTracker.ActionHandler() {

        @Override
        public Object handleEvent(Bundle params) {
            int operationId = params.getInt(INPUT_OPERATION);
            switch (operationId) {
                case OPERATION_REPLY: {
                    String url = params.getString("ndAction_url");
                    // Replying to the same URL keeps the stored hint name; a new target clears it
                    // before the URL and user name are replaced.
                    if (url.equals(replyState.getUrl())) {
                        styleView.setReplyHint(replyState.getReplyName());
                    } else {
                        replyState.setReplyName("");
                        styleView.setReplyHint("");
                    }
                    replyState.setUrl(url);
                    String userName = params.getString("ndAction_username");
                    replyState.setUserName(userName);

                    if (commentMode)
                        styleView.clearReplyInput();
                    // The input prefix is the localized reply word, a space for one product, then
                    // "name: ".
                    styleView.setReplyText(getResources().getString(R.string.user_do_reply)
                            + (ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) ? " " : "")
                            + userName + ": ");
                    styleView.setReplyAction(replyState.getUrl());
                    break;
                }
                case OPERATION_CLEAR_REPLY: {
                    onDataClear();
                    break;
                }
                case OPERATION_VOTE: {
                    styleView.setVoteUrl(params.getString(INPUT_VOTE));
                    styleView.setUpVoted(params.getBoolean(INPUT_VOTE_STATE));
                    break;
                }
                case OPERATION_VOTE_COMMENT: {
                    // Vote and delete events need a non-empty comment id; the vote state is
                    // written into the form holding that comment, passing 2 for a true state and 3
                    // otherwise.
                    String commentId = params.getString(INPUT_VOTE_COMMENT_ID, "");
                    if (!TextUtils.isEmpty(commentId)) {
                        boolean currentState = params.getBoolean(INPUT_VOTE_STATE);
                        ProtocolData.PortalForm form = styleView.findFormByCommentId(commentId);
                        if (null != form) {
                            FormHelper.applyVoteState(currentState ? 2 : 3, form, commentId);
                        }
                    }
                    break;
                }
                case OPERATION_DELETE_COMMENT: {
                    String commentId = params.getString(INPUT_VOTE_COMMENT_ID, "");
                    if (!TextUtils.isEmpty(commentId)) {
                        styleView.deleteComment(commentId);
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Decides the head and share buttons: nothing changes on Style58 pages; comment pages hide
     * both; when sharing is allowed and getEnableHidden holds, the share button and its tip (if
     * hideShare is false) replace the head button; otherwise the head button follows hideSearch
     * and share is hidden.
     */
    public void updateShareButtons() {

        if (hasAddComment)
            return;
        if (commentMode) {
            styleView.setHeadButtonVisible(false);
            styleView.setShareVisible(false);
        } else if (ShareAuthUtil.canShare(this)) {
            if (getEnableHidden()) {
                styleView.setHeadButtonVisible(false);
                styleView.setShareVisible(true);
                styleView.setShareTip(!hideShare);
            } else {
                styleView.setHeadButtonVisible(!hideSearch);
                styleView.setShareVisible(false);
            }
        } else {
            styleView.setHeadButtonVisible(!hideSearch);
            styleView.setShareVisible(false);
        }
    }

    /**
     * Shares the lock with onDestroy so the view is never wired up once destruction has been
     * flagged.
     */
    public void initViewSafely() {
        synchronized (this) {
            if (!destroyed)
                initView();
        }
    }

    /**
     * Real-name results are passed on first; request 333 returning OK puts the page back into the
     * loading state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RealNameChecker.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 333 && resultCode == RESULT_OK)
            setLoadingState(true, false);
    }

    /**
     * Setup order: intent extras, then the style view, then initData (which may touch the view),
     * then initView and the share callback, and finally the event handler registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages from the user-grade flow need a logged-in user; finish() only schedules closing,
        // so the rest of the setup still runs.
        if (getIntent().getBooleanExtra(KEY_FROM_USERGRADE, false)) {
            if (!SessionManager.isLoggedIn()) {
                finish();
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromRabbitMq = bundle.getBoolean("isFromRabbitMq", false);
            fromRead = bundle.getBoolean(KEY_IS_FROM_READ, false);
            if (bundle.containsKey("ishidesearch")) {
                hideSearch = "1".equals(bundle.getString("ishidesearch"));
            }
        }
        // Must exist before initData, which may show its waiting view and set its position.
        styleView = new StyleView(this);
        View contentView = styleView.getRootView();
        // Inside the activity group the group hosts the root view, which is why findViewById is
        // redirected.
        if (!isInChangduActivityGroup()) {
            setContentView(contentView);
        }
        destroyed = false;

        initData();
        initViewSafely();
        initShareCallback();
        // Only actionid=8001 detail URLs keep the tab bar hidden with the waiting view already
        // shown by initData; every other page goes through updateTabBarVisible(true), which hides
        // the tab bar and the waiting view.
        if (TextUtils.isEmpty(visitUrl) || !visitUrl.contains("actionid=8001")) {
            updateTabBarVisible(true);
        }
        ActivityTracker.getInstance().register(this, INPUT_EVENT, actionHandler);
    }

    /**
     * Sets the destroyed flag under the lock first so a pending initViewSafely cannot run, then
     * releases the view, keyboard workaround, pullers and any playing voice message.
     */
    @Override
    protected void onDestroy() {
        synchronized (this) {
            destroyed = true;
        }
        if (null != notifier) {
            notifier.dismiss();
        }

        styleView.destroy();

        if (null != bug5497Workaround) {
            bug5497Workaround.clear();
        }

        if (dataPuller != null) {
            dataPuller.destroy();
            dataPuller = null;
        }

        if (null != drawablePuller) {
            drawablePuller.releaseHolderCache();
            drawablePuller.releaseResource();
            drawablePuller.destroy();
            drawablePuller = null;
        }
        // The player is shared through a static weak reference; it is stopped if playing,
        // released, and the reference cleared so no other page uses the released instance.
        WeakReference<MediaPlayer> weakReference = WinMsgItemCreator.currentPlayerRef;
        if (weakReference != null && weakReference.get() != null) {
            MediaPlayer mediaPlayer = WinMsgItemCreator.currentPlayerRef.get();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            WinMsgItemCreator.currentPlayerRef = null;
        }
        // Only comment pages took over the float view (hidden in onLoaded), so only they release
        // it.
        if (commentMode)
            FloatViewManager.getInstance().release();
        super.onDestroy();

        SmartBarUtils.setStatusBarDarkMode(this);
    }

    /**
     * On a detail page, a finished epub download for this page's book id is opened either in the
     * file browser or in the epub info screen, as the download data asks; other downloads only
     * reach the base class.
     */
    @Override
    public void onDownloadComplete_book(DownloadData data, String downloadType,
                                        boolean done) {
        super.onDownloadComplete_book(data, downloadType, done);
        if (detailStyle && downloadType != null && urlBookId != null && "epub".equals(downloadType)
                && data.isDownloadDone()) {
            if (urlBookId.equals(data.getBookId())) {
                if (data.isOpenInBrowser()) {
                    FileBrowserManager.getInstance(this)
                            .openFile(new File(data.getFilePath()));
                } else if (data.isOpenInInfo()) {
                    AppUtil.openEpubInfo(this, data.getBookId(),
                            data.getFilePath());
                }
            }
        }
    }

    /**
     * A fling gesture closes the page through finish() and reports it as handled.
     */
    @Override
    public boolean onFlingExitExcute() {
        finish();
        return true;
    }


    /**
     * Back clears the reply target and waiting view, resets the navigation flag and bars, and
     * finishes; other keys go to the base class, and the method returns false only when neither
     * handled the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onDataClear();
                hideWaiting();
                navigating = false;
                resetBottomBar();
                restoreTabBar();
                finish();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled && !super.onKeyDown(keyCode, event))
            return false;
        return true;
    }

    /**
     * setIntent makes later getIntent calls see the new extras. A new visit URL is loaded in
     * place; otherwise a changed state refreshes the style, and if nothing changed the saved
     * history is restored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String newUrl = getIntent().getStringExtra(KEY_CODE_VISIT_URL);
        if (!TextUtils.isEmpty(newUrl)) {
            styleView.loadUrlWithOptions(newUrl, false, true, false, false);
        } else if (checkStateChanged()) {
            applyStyleRefresh();
        } else {
            styleView.restoreHistory(historyState);
        }
    }

    /**
     * Saves the view history, pauses (without releasing) a playing voice message and resets its
     * label's icon to the play drawable with 10 px padding, so the label matches the paused
     * player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        historyState = styleView.saveHistory();
        WeakReference<MediaPlayer> weakReference = WinMsgItemCreator.currentPlayerRef;
        if (weakReference != null && weakReference.get() != null) {
            MediaPlayer mediaPlayer = WinMsgItemCreator.currentPlayerRef.get();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        WeakReference<TextView> weakTextView = WinMsgItemCreator.voiceTextRef;
        if (weakTextView != null && weakTextView.get() != null) {
            TextView textView = WinMsgItemCreator.voiceTextRef.get();
            Drawable mDrawableLeft = getResources().getDrawable(
                    R.drawable.play_voice);
            mDrawableLeft.setBounds(0, 0, mDrawableLeft.getMinimumWidth(), mDrawableLeft.getMinimumHeight());
            textView.setCompoundDrawables(mDrawableLeft, null, null, null);
            textView.setCompoundDrawablePadding(10);
        }

        styleView.onPause();
    }

    /**
     * Runs before super.onResume. Detail pages rebuild the bottom items, the tab bar is hidden,
     * and the collect button follows detailStyle.
     */
    @Override
    protected void onResume() {

        if (detailStyle) {
            showStyle19Items(style19, true, false);
        }
        Changdu.setTabBarVisibility(this, View.GONE);
        styleView.setCollectVisible(detailStyle);

        // A shelf record or a download task for this book id switches the download button to its
        // continue text; query failures are printed and treated as no record.
        if (null != urlBookId) {
            ArrayList<BookshelfManager.BookShelfItem> shelfItems;
            DownloadTaskRecord task = null;
            try {
                shelfItems = DatabaseManager.getInstance().queryBookShelf(urlBookId);
            } catch (Throwable e) {
                e.printStackTrace();
                shelfItems = null;
            }

            try {
                task = DatabaseManager.getDownloadDao().queryTask(urlBookId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (null != shelfItems || null != task) {
                styleView.setDownloadHint(getResources().getString(R.string.btn_yes_download_continue));
            }
        }

        super.onResume();
    }

    private void requestBySwitchUser() {
    }

    public NdActionHandler getNdActionHandler() {
        return null;
    }

    /**
     * Upvote taps are handled entirely by UpvoteHelper using the clicked view.
     */
    @Override
    public void onUpvoteClick(View view) {
        UpvoteHelper.handleUpvote(view);
    }

    /**
     * Writes a boolean into the layout's data map; does nothing while the layout is missing.
     */
    protected void updateStyleLayout(String key, boolean newValue) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            layout.putBooleanData(key, newValue);
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Hides the top bar that refreshBottomBar shows on comment pages with a title.
     */
    public void resetBottomBar() {
        if (title != null && commentMode) {
            styleView.setTopBarVisible(false);
        }
    }

    /**
     * Routes a clicked URL after StyleUrlHelper.prepareUrl: readbyte ndactions open the style
     * activity class chosen by AppUtil, other ndactions go to NdActionDispatcher, and anything
     * else opens in ShowInfoBrowserActivity as an absolute URL. Inside the activity group the
     * child is started through the group manager and the current history is saved so onNewIntent
     * can restore it.
     */
    protected void handleNdAction(String url, Bundle requestData) {
        url = StyleUrlHelper.prepareUrl(url);

        // read actions open a reader activity
        if (url.indexOf("ndaction:readbyte") == 0) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CODE_VISIT_URL, url);
            if (requestData != null) {
                bundle.putAll(requestData);
            }
            Class<? extends Activity> clazz = AppUtil.getStyleActivityClass(url);
            Intent intent;
            if (isInChangduActivityGroup()) {
                String id = AbstractActivityGroup.ActivityGroupManager.startGroupActivityForName(this,
                        clazz, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString("activity_name", id);
                historyState = styleView.saveHistory();
            } else {
                intent = new Intent(this, clazz);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // Every readbyte route ends by telling the lifecycle helper that reading started.
            AppLifecycleHelper.onReadStart();
        }
        // Internal Redirect
        else if (url.indexOf("ndaction:") == 0) {
            if (!TextUtils.isEmpty(url)) {
                String lowerCase = url.toLowerCase();
                if (lowerCase.contains("bookid=")) {
                    int bookIndex = lowerCase.indexOf("bookid=");
                    int bookIndex2 = lowerCase.indexOf("&", bookIndex + 1);
                    if (bookIndex > 0 && bookIndex2 > 0) {
                        URLDecoder.decode(lowerCase.substring(bookIndex + "bookid=".length(),
                                bookIndex2));
                    }
                    int siteIndex = lowerCase.indexOf("siteid=");
                    int siteIndex2 = lowerCase.indexOf("&", siteIndex + 1);
                    if (siteIndex > 0 && siteIndex2 > 0) {
                        URLDecoder.decode(lowerCase.substring(siteIndex + "siteid=".length(),
                                siteIndex2));
                    }

                }
            }
            // Marks navigation and dispatches with a new request id and no native handler.
            navigating = true;
            NdActionHandler nativeActionHandler = getNdActionHandler();
            NdActionDispatcher.of(this).dispatch(
                    null, url, null,
                    nativeActionHandler, true, ++requestId);
        }
        // Others Redirect with Webview
        else {
            Bundle params = new Bundle();
            params.putString(KEY_CODE_VISIT_URL, UrlUtil.toAbsoluteUrl(url));
            if (requestData != null) {
                params.putAll(requestData);
            }
            if (isInChangduActivityGroup()) {
                AbstractActivityGroup.ActivityGroupManager.startGroupActivityForName(this,
                        ShowInfoBrowserActivity.class, params, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (styleView != null) {
                    historyState = styleView.saveHistory();
                }
            } else {
                Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
                intent.putExtras(params);
                startActivity(intent);
            }
        }
    }

    /**
     * Receives load results from the style layout and turns them into the page mode, title, bars
     * and share state.
     */
    private class StyleListener implements StyleLayout.StyleListener {

        /**
         * A failed load shows the error title, reveals the tab bar, hides the waiting view and
         * shows the back guide.
         */
        @Override
        public void onFailed(ProtocolData.Response_8001 response) {
            title = getResources().getString(R.string.error_title);
            applyTitle();

            hideWaitingView();

            GuideHelper.showGuide(StyleActivity.this, styleView.getRootView(), GuideHelper.GuidePosition.back_right);
        }

        /**
         * The mode follows the first item of the first form: Style9 means comment page, Style10
         * the style-10 page, anything else the default view; Style58 and Style8 add the
         * add-comment button and detail setup on top. A null form list only toasts the server
         * message and returns, with the new title stored but not applied.
         */
        @Override
        public void onLoaded(ProtocolData.Response_8001 response) {

            if (response != null) {
                title = response.title;

                if (response.formList == null) {
                    if (!TextUtils.isEmpty(response.errMsg))
                        ToastUtil.showToast(response.errMsg);
                    return;
                }
                if (response.formList != null && response.formList.get(0) != null && response.formList.get(0).dataItemList != null) {
                    // A leading Style50 item gets extra handling from the view in addition to the
                    // mode chosen below.
                    if (response.formList.get(0).dataItemList.size() > 0 && response.formList.get(0).dataItemList.get(0) instanceof ProtocolData.PortalItem_Style50) {
                        styleView.handleStyle50();
                    }

                    try {
                        if (response.formList.get(0).dataItemList.size() > 0) {
                            currentItem = response.formList.get(0).dataItemList.get(0);
                            // Comment pages hide the float view, attach the keyboard-resize
                            // workaround and parse the 9002 data out of the response;
                            // response.data is cleared once parsed.
                            if (currentItem instanceof ProtocolData.PortalItem_Style9) {
                                commentMode = true;
                                FloatViewManager.getInstance().hide();
                                bug5497Workaround = AndroidBug5497Workaround.assistActivity(StyleActivity.this);
                                style10Mode = false;

                                // 获取评论内容
                                response9002 = new ProtocolData().new Response_9002(response.data);
                                response.data = null;
                                if (null != response9002) {
                                    // Control 0 supplies the comment action and count, control 1
                                    // the vote action and count. A non-numeric caption throws
                                    // NumberFormatException into the outer catch, which skips the
                                    // rest of this setup.
                                    firstControlHref = response9002.controls.get(0).href;
                                    secondControlHref = response9002.controls.get(1).href;

                                    commentCount = Integer.valueOf(response9002.controls.get(0).caption);
                                    secondControlCount = Integer.valueOf(response9002.controls.get(1).caption);
                                    styleView.setVoteUrl(secondControlHref);
                                    NdActionBase.NdActionUrl url = NdActionBase.NdActionUrl.parse(firstControlHref);
                                    String readUserDoUrl = url.getParameter("readuserdo_url");

                                    styleView.setReplyAction(readUserDoUrl);
                                    replyState.setReadUserDoUrl(readUserDoUrl);

                                    // Copies the server's sort flag, which later decides where
                                    // posted comments are placed.
                                    sortOrder = response9002.isSortAsc;

                                    try {
                                        updateCommentCount();
                                    } catch (Throwable e) {
                                        LogUtil.logException(e);
                                    }
                                    styleView.setUpVoted(((ProtocolData.PortalItem_Style9) currentItem).hasUpVote == 1);
                                }
                            } else if (currentItem instanceof ProtocolData.PortalItem_Style10) {
                                String action = response.buttonAction;

                                styleView.setButtonAction(action);
                                style10Mode = true;
                                styleView.showStyle10();
                                commentMode = false;
                            } else {
                                styleView.showDefault();
                                commentMode = false;
                                style10Mode = false;
                            }
                            // Style58 pages get an add-comment button whose click dispatches the
                            // item's link with the layout's shared tracker as listener; the flag
                            // also freezes updateShareButtons.
                            if (currentItem instanceof ProtocolData.PortalItem_Style58) {
                                title = response.title;
                                hasAddComment = true;
                                final ProtocolData.PortalItem_Style58 item58 = (ProtocolData.PortalItem_Style58) currentItem;
                                styleView.setAddCommentButton(item58.AddCommentWord, new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        ReadUserDoListener replyListener = getStyleLayout().styleClickTracker;
                                        NdActionDispatcher.dispatchUrl(
                                                StyleActivity.this, item58.AddCommentLink, "", null, replyListener);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            } else {
                                hasAddComment = false;
                            }

                            // Detail pages: the share highlight is on only for a first share
                            // allowed by both the server and local state, which is then marked
                            // done; collect state, share fields and book id come from the Style8
                            // item.
                            if (currentItem instanceof ProtocolData.PortalItem_Style8) {
                                detailStyle = true;

                                //书籍的首次分享 特殊处理
                                if (response.firstShare && AppUtil.isFirstShare() && ShareAuthUtil.canShare(StyleActivity.this)) {
                                    styleView.setShareEnabled(true);
                                    AppUtil.markFirstShareDone();
                                } else {
                                    styleView.setShareEnabled(false);
                                }
                                //书籍收藏
                                styleView.setCollectVisible(true);
                                style8 = (ProtocolData.PortalItem_Style8) currentItem;
                                styleView.setCollected(style8.hasCollect == 1);
                                styleView.setCollectNum(style8.collectNum);

                                shareTitle = style8.title;
                                shareImage = style8.img;
                                bookId = style8.resID;

                                //style5
                                for (ProtocolData.PortalForm f : response.formList) {
                                    if (f.style == 5) {
                                        if (f.dataItemList != null && f.dataItemList.size() > 0) {
                                            ProtocolData.PortalItem_BaseStyle portalItem_baseStyle = f.dataItemList.get(0);
                                            if (portalItem_baseStyle instanceof ProtocolData.PortalItem_Style5) {
                                                ProtocolData.PortalItem_Style5 styleItem5 = (ProtocolData.PortalItem_Style5) portalItem_baseStyle;
                                                shareIntroduce = styleItem5.introduce;
                                                shareLink = styleItem5.ShareLink;
                                                break;
                                            }
                                        }
                                    }
                                }
                                prepareShareContent();

                                // The last form is taken as the footer; if its first item is a
                                // Style19 it becomes the bottom bar, with unreadCount set from the
                                // 30001 item and children shown only when there are any.
                                ProtocolData.PortalForm footForm = response.formList.get(response.formList.size() - 1);
                                ProtocolData.PortalItem_BaseStyle baseItem = footForm.dataItemList.get(0);
                                if (baseItem instanceof ProtocolData.PortalItem_Style19) {
                                    style19 = (ProtocolData.PortalItem_Style19) baseItem;
                                    if (style19.items != null && style19.items.size() > 0) {
                                        for (int i = 0; i < style19.items.size(); i++) {
                                            if (style19.items.get(i).actionUrl.contains("actionid=30001")) {
                                                unreadCount = style19.items.get(i).newCount;
                                            }
                                        }
                                        showStyle19Items(style19, true, true);
                                    } else {
                                        showStyle19Items(style19, false, false);
                                    }
                                }
                                // An entry from the reader asks the layout to scroll to comments
                                // once; the flag is cleared so later loads do not scroll again.
                                getStyleLayout().setScrollToCommont(fromRead);
                                fromRead = false;
                                refreshSource();
                            } else {
                                detailStyle = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Head button type 1 hides the head button, stores the server action for
                    // onRetryRequested and switches to the old-subject title.
                    if (response.headButton == 1) {
                        styleView.setHeadButtonVisible(false);
                        headButtonAction = response.buttonAction;
                        styleView.setHeadTitle(R.string.title_old_subject);
                    }
                    applyTitle();
                    updateShareButtons();
                    GuideHelper.showGuide(StyleActivity.this, styleView.getRootView(), GuideHelper.GuidePosition.back_right);

                    //打开短信息提醒小窗
                    if (detailStyle && ResourceUtil.getBoolean(R.bool.is_use_book_detail_comment_notify)) {
                        if (null == notifier) {
                            notifier = CommentFloatHelper.create();
                        }
                        notifier.update(StyleActivity.this, response.unReadReply, bookId);
                    }
                }
            }
        }
    }
}
