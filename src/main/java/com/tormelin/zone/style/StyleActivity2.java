/*
 * Shows a server-described portal page and adapts its bars and buttons to the kind of item that
 * comes first in the response. StyleViewDelegate does the loading and drawing; the activity
 * configures it in onCreate, then the layout listener sets one of three modes. Comment mode
 * applies when the first item is a Style9, and brings a comment bar, vote and sort controls and a
 * saved reply draft. Style10 mode brings its own bar, and info mode, for a Style8 book detail,
 * brings sharing, collect and a bottom action bar. Clicks on page items go through openUrl, which
 * chooses between another reader activity, an ndaction executor and a browser screen. Comments are
 * posted with sendComment, and the lifecycle methods release the loaders, the shared voice player
 * and the EventCenter listeners.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.AnalyticsAgent;
import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.DebugConfig;
import com.tormelin.R;
import com.tormelin.StatisticsReporter;
import com.tormelin.bookread.ndb.text.html.HtmlText;
import com.tormelin.browser.filebrowser.FileOpener;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.changdulib.text.StringHelper;
import com.tormelin.common.EventCenter;
import com.tormelin.common.ExitState;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlHelper;
import com.tormelin.common.data.DataPuller;
import com.tormelin.common.data.DrawablePullovers;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.PullListener;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.download.DownloadData;
import com.tormelin.downloader.DownloadCenter;
import com.tormelin.encode.FormEncoder;
import com.tormelin.home.Changdu;
import com.tormelin.input.InputMonitor;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_Style9_Child;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareConfig;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareEntity;
import com.tormelin.share.ShareListener;
import com.tormelin.share.ShareTypes;
import com.tormelin.util.ActivityResultDispatcher;
import com.tormelin.util.AppUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.creator.ActionHolder;
import com.tormelin.zone.adapter.creator.UpvoteHelper;
import com.tormelin.zone.adapter.creator.VoiceCreator;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.ndaction.NdActionParser;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.search.SearchLauncher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the mode flags set by the layout listener (isCommentMode, isStyle10Mode, isInfoMode,
 * hasAddComment). updateMenuButtons, updateWaitingState and restoreState read these flags to
 * decide which bars and buttons are visible, so they are only meaningful after a response has
 * arrived.
 */
public class StyleActivity2 extends BaseStyleActivity {

    /**
     * Set to true just before an ndaction URL is handed to NdActionExecutor and cleared again on
     * the back key. Other code can read it through isNdActionPending.
     */
    private boolean ndActionPending = false;
    /**
     * Pre-incremented for every ndaction execution and passed to the executor as the last
     * argument, so the first call sends 1, the next one 2, and so on.
     */
    private long ndActionCounter = 0L;
    /**
     * The first, second and third items are the first data items of the first, second and third
     * forms of the last response. The first one chooses the page mode, and the other two are
     * searched for the book introduction and share link.
     */
    ProtocolData.PortalItem_BaseStyle firstItem;
    ProtocolData.PortalItem_BaseStyle secondItem;
    ProtocolData.PortalItem_BaseStyle thirdItem;
    /**
     * Parsed from the raw data of a comment-page response. Its first two controls supply the
     * comment link and count and the vote link and count.
     */
    ProtocolData.Response_9002 formResponse;
    private int commentCount = 0;
    private int upvoteCount;
    private boolean isCommentMode = false;
    public boolean isInfoMode = false;
    private boolean isStyle10Mode = false;
    private boolean hasAddComment = false;
    private String firstControlUrl;
    private String secondControlUrl;
    private ProtocolData.PortalItem_Style8 bookInfoItem;
    private String title;
    private String visitUrl;
    /**
     * Captured in onPause and before opening another screen inside the activity group. onNewIntent
     * restores it when there is nothing new to load.
     */
    private StyleLayout.HistoryState historyState;
    private boolean destroyed;
    private boolean pendingFlag = false;
    private int newCount = 0;
    private boolean shouldRefresh = false;
    // share related
    private String shareTitle;
    private String shareImage;
    private String bookId;
    private String introduction;
    private String shareUrl;
    private String shareLink;
    private String shareContent;
    private ShareListener shareListener;
    /**
     * Never changed by the code shown here, so canShare depends only on the title, info mode and
     * special-book checks.
     */
    private boolean isShareEnabled = true;
    private String headButtonAction;
    private boolean fromUsergrade;
    private boolean fromRabbitMq = false;

    /**
     * Created only when the page turns out to be a comment page, which is why onDestroy checks for
     * null before clearing it.
     */
    private AndroidBug5497Workaround assistWorkaround;

    /**
     * Set when the item id ends with AppConstants.SPECIAL_BOOK_SUFFIX, and it turns sharing off
     * through canShare.
     */
    private boolean isSpecialBook = false;

    /**
     * Resource id of the page, read from the "id" query parameter of the visit URL. onResume and
     * onDownloadComplete_book match it against download records.
     */
    private String itemId = null;

    StyleViewDelegate styleDelegate;

    /**
     * Values of the inputOperationKey entry in bundles posted under inputEventKey, and they select
     * the branch in inputEventListener.
     */
    public static final int operationReply = 1;
    public static final int operationRefresh = 2;
    public static final int operationVote = 3;
    public static final String inputEventKey = "input_event";
    public static final String inputOperationKey = "input_operation";
    public static final String inputVoteKey = "input_vote";

    public static final String inputVoteStateKey = "input_vote_state";

    public static final String isFromReadKey = "isFromRead";

    /**
     * 0 or 1 once a comment response has set it from isSortAsc. onSortClick swaps between the two,
     * and sendComment uses it to choose where a new comment goes. The value is -1 before that.
     */
    private int sortOrder = -1;
    private boolean fromRead = false;

    public static final String titleParamKey = "param_key_title";

    public static final String fromUsergradeParamKey = "param_key_from_usergrade";

    public static final String codeVisitUrlKey = "code_visit_url";

    public static final String logoutKey = "logout";

    public static final String startWithAnimationKey = "start_with_animation";

    public static final String umengShareKey = "com.umeng.share";

    private static final int animationDuration = 300;
    /**
     * Starts as true, but parseVisitUrl overwrites it for any non-empty visit URL, and it only
     * stays true when ishideshare equals "1".
     */
    private boolean hideShare = true;
    /**
     * Parent activity when the screen is hosted in a group, otherwise mContext. buildShareData
     * reads string resources from it, so initShareListener must run before the first share data is
     * built.
     */
    private Context baseContext;

    /**
     * Both are created in readIntentParams, handed to the delegate in setupPage and released in
     * onDestroy.
     */
    private DataPuller dataLoader;
    private IDrawablePullover drawablePullover;

    //刚点了评论按钮，尚未回复，保存回复草稿

    ReplyDraft replyDraft = new ReplyDraft();

    // input_event 事件监听
    EventCenter.Listener inputEventListener = new EventCenter.Listener() {

        @Override
        public Object onEvent(Bundle args) {
            // Each branch works on the shared replyDraft and pushes its state into the delegate's
            // comment bar.
            switch (args.getInt(inputOperationKey)) {
                case operationReply: {
                    String actionUrl = args.getString("ndAction_url");
                    //用户又点了一次评论，恢复之前保存的草稿
                    if (actionUrl.equals(replyDraft.getUrl())) {
                        styleDelegate.setCommentText(replyDraft.getContent());
                    } else {
                        replyDraft.setContent("");
                        styleDelegate.setCommentText("");
                    }
                    // The URL is stored after the comparison so the next reply event can detect a
                    // repeat target.
                    replyDraft.setUrl(actionUrl);
                    String userName = args.getString("ndAction_username");
                    String replyPrefix = "";
                    // For a reply to a named user the prefix is the localized reply word, the name
                    // and ": ". sendComment later puts this prefix in front of the text that is
                    // sent.
                    if (!TextUtils.isEmpty(userName)) {
                        replyPrefix = getResources().getString(R.string.user_do_reply) + userName + ": ";
                    } else {
                        replyPrefix = userName;
                    }
                    replyDraft.setPrefix(replyPrefix);
                    // The input box only opens by itself in comment mode, but the prefix and reply
                    // URL are applied to the delegate in every case.
                    if (isCommentMode) {
                        styleDelegate.showCommentInput();//直接显示评论框
                    }
                    styleDelegate.setReplyPrefix(replyDraft.getPrefix());
                    styleDelegate.setReplyUrl(replyDraft.getUrl());
                    break;
                }
                case operationRefresh: {
                    saveReplyDraft();
                    break;
                }
                case operationVote: {
                    String commentId = args.getString(inputVoteKey);
                    // The vote target and its current voted state come straight from the event
                    // bundle, so the vote button follows whichever comment raised the event.
                    styleDelegate.setVoteUrl(commentId);
                    boolean isVoted = args.getBoolean(inputVoteStateKey);
                    styleDelegate.setVoted(isVoted);
                    break;
                }

                default:
                    break;
            }
            // Returns false for every operation, and the return value carries no result.
            return false;
        }
    };
    // 解析Response_8001
    private StyleLayout.OnResponseListener layoutListener = new StyleLayout.OnResponseListener() {
        @Override
        public void onSuccess(ProtocolData.Response_8001 response) {
            // A null response is ignored. A response without forms only shows its error message,
            // if there is one, before returning.
            if (response == null)
                return;
            title = response.title;
            if (response.formList == null) {
                if (!TextUtils.isEmpty(response.errMsg)) {
                    ToastHelper.show(response.errMsg);
                }
                return;
            }

            // Indexing formList at 0 assumes at least one form exists. A null first form or a null
            // item list stops the handling before any mode is set.
            if (response.formList.get(0) == null || response.formList.get(0).dataItemList == null) {
                return;
            }
            // A Style50 first item only calls onLimitedFree, and mode selection below still runs
            // for it.
            if (response.formList.get(0).dataItemList.size() > 0 && response.formList.get(0).dataItemList.get(0) instanceof ProtocolData.PortalItem_Style50) {
                styleDelegate.onLimitedFree();
            }
            try {
                // 判断第一行是什么类型
                if (response.formList.get(0).dataItemList.size() > 0) {
                    // Everything below up to the catch is wrapped in one try, so an exception
                    // stops the remaining steps. The head button, title, menu and guide updates
                    // after the catch still run.
                    firstItem = response.formList.get(0).dataItemList.get(0);
                    // A Style9 first item means a comment page. It starts input monitoring and the
                    // resize workaround, then reads counts and links from the form response.
                    if (firstItem instanceof ProtocolData.PortalItem_Style9) {
                        isCommentMode = true;
                        InputMonitor.getInstance().start();
                        assistWorkaround = AndroidBug5497Workaround.assistActivity(StyleActivity2.this);
                        isStyle10Mode = false;

                        // The raw data is parsed into a 9002 response and then set to null on the
                        // original response. The form list is not touched.
                        formResponse = new ProtocolData().new Response_9002(response.data);

                        response.data = null;
                        if (formResponse != null) {
                            // Control 0 carries the comment link with its count as caption, and
                            // control 1 carries the vote link with its count. A caption that is
                            // not a number makes Integer.valueOf throw, which ends up in the outer
                            // catch.
                            firstControlUrl = formResponse.controls.get(0).href;
                            secondControlUrl = formResponse.controls.get(1).href;
                            // A caption of "12" gives commentCount 12, and updateCommentCount
                            // shows it on the comment bar.
                            commentCount = Integer.valueOf(formResponse.controls.get(0).caption);
                            upvoteCount = Integer.valueOf(formResponse.controls.get(1).caption);
                            styleDelegate.setVoteUrl(secondControlUrl);
                            String readUserDoUrl = NdActionParser.Entity.parse(firstControlUrl).getParameter("readuserdo_url");
                            styleDelegate.setReplyUrl(readUserDoUrl);
                            replyDraft.setDefaultUrl(readUserDoUrl);
                            // The reply URL is pulled out of the "readuserdo_url" parameter of the
                            // comment control and also stored as the draft's default. The input
                            // listener is registered only after all this state is ready.
                            sortOrder = formResponse.isSortAsc;
                            updateCommentCount();
                            styleDelegate.setVoted(((ProtocolData.PortalItem_Style9) firstItem).hasUpVote == 1);
                            EventCenter.getInstance().register(inputEventKey, inputEventListener);
                        }
                    } else if (firstItem instanceof ProtocolData.PortalItem_Style10) {
                        String buttonTitle = response.buttonAction;
                        styleDelegate.setButtonAction(buttonTitle);
                        isStyle10Mode = true;
                        styleDelegate.showStyle10Bar();
                        isCommentMode = false;
                    } else {
                        styleDelegate.showDefaultBar();
                        isCommentMode = false;
                        isStyle10Mode = false;
                    }
                    // Style58 pages get an add-comment button that runs the item's link through
                    // NdActionExecutor with the layout's ActionHolder. hasAddComment also makes
                    // updateMenuButtons return early.
                    if (firstItem instanceof ProtocolData.PortalItem_Style58) {
                        title = response.title;
                        hasAddComment = true;
                        final ProtocolData.PortalItem_Style58 style58 = (ProtocolData.PortalItem_Style58) firstItem;
                        styleDelegate.setAddCommentButton(style58.AddCommentWord, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionHolder actionHolder = getStyleLayout().actionHolder;
                                NdActionExecutor.execute(StyleActivity2.this, style58.AddCommentLink, "", null, actionHolder);
                            }
                        });
                    } else {
                        hasAddComment = false;
                    }
                    // Style8 is the book detail page. It turns on info mode, shows the collect
                    // state and gathers the share title, image and book id.
                    if (firstItem instanceof ProtocolData.PortalItem_Style8) {
                        isInfoMode = true;

                        // The share hint is shown only when the server marks this as a first share
                        // and AppUtils allows it, and it is then marked as shown.
                        if (response.firstShare && AppUtils.shouldShowShareHint()) {
                            styleDelegate.setShareHintVisible(true);
                            AppUtils.markShareHintShown();
                        } else {
                            styleDelegate.setShareHintVisible(false);
                        }

                        styleDelegate.setBookInfoMode(true);
                        bookInfoItem = (ProtocolData.PortalItem_Style8) firstItem;
                        styleDelegate.setCollected(bookInfoItem.hasCollect == 1);
                        shareTitle = bookInfoItem.title;
                        shareImage = bookInfoItem.img;
                        bookId = bookInfoItem.resID;
                        // The introduction and share link come from the second form's first item
                        // if that is a Style5. The third form is used only when the introduction
                        // is still empty. A missing form throws, and the outer catch takes it.
                        secondItem = response.formList.get(1).dataItemList.get(0);
                        if (secondItem instanceof ProtocolData.PortalItem_Style5) {
                            introduction = ((ProtocolData.PortalItem_Style5) secondItem).introduce;
                            shareLink = ((ProtocolData.PortalItem_Style5) secondItem).ShareLink;
                        }
                        if (TextUtils.isEmpty(introduction)) {
                            thirdItem = response.formList.get(2).dataItemList.get(0);
                            if (thirdItem instanceof ProtocolData.PortalItem_Style5) {
                                introduction = ((ProtocolData.PortalItem_Style5) thirdItem).introduce;
                                shareLink = ((ProtocolData.PortalItem_Style5) thirdItem).ShareLink;
                            }
                        }
                        buildShareData();

                        // Only the last form's first item is checked for the Style19 action bar
                        // data.
                        ProtocolData.PortalItem_BaseStyle baseStyle = response.formList.get(response.formList.size() - 1).dataItemList.get(0);
                        if (baseStyle instanceof ProtocolData.PortalItem_Style19) {
                            actionBarItem = (ProtocolData.PortalItem_Style19) baseStyle;
                            if (actionBarItem.items != null && actionBarItem.items.size() > 0) {
                                // newCount comes from the action whose URL contains
                                // actionid=30001, and the last such item wins. An empty item list
                                // still binds the bar, but with homeController false, which hides
                                // it.
                                for (int i = 0; i < actionBarItem.items.size(); i++) {
                                    if (actionBarItem.items.get(i).actionUrl.contains("actionid=30001")) {
                                        newCount = actionBarItem.items.get(i).newCount;
                                    }
                                }
                                bindActionBar(actionBarItem, true, true);
                            } else {
                                bindActionBar(actionBarItem, false, false);
                            }
                        }
                        // The fromRead flag is used once to scroll to the comments and is then
                        // cleared, so later reloads stay at the top.
                        getStyleLayout().setScrollToCommont(fromRead);
                        fromRead = false;
                        reloadVisitUrl();
                    } else {
                        isInfoMode = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // headButton equal to 1 swaps the search button for a head button whose action is the
            // response's buttonAction. onHeadButtonClick later opens that action.
            if (response.headButton == 1) {
                styleDelegate.setSearchVisible(false);
                headButtonAction = response.buttonAction;
                if (headButtonAction.contains("actionid=3006")) {
                    styleDelegate.setHeadButtonText(R.string.title_old_subject);
                } else {
                    styleDelegate.setHeadButtonText(R.string.title_old_subject);
                }
            }
            // Runs after every successful response, whatever the mode, so the title and menu
            // always show the latest flags.
            updateTitle();
            updateMenuButtons();
            GuideHelper.show(StyleActivity2.this, styleDelegate.getRootView(), GuideHelper.GuideType.back_right);
        }


        @Override
        public void onError(ProtocolData.Response_8001 response) {
            // On error the title becomes the localized error title, the loading state is cleared,
            // and the guide is still shown.
            title = getResources().getString(R.string.error_title);
            updateTitle();
            hideLoading();
            GuideHelper.show(StyleActivity2.this, styleDelegate.getRootView(), GuideHelper.GuideType.back_right);
        }
    };

    private SuperStyleView.OnActionListener styleClickListener = new SuperStyleView.OnActionListener() {

        @Override
        public void onAction(final NdDataConst.FormStyle style, final String actionUrl, View clickView, Bundle args) {
            // Item clicks with an empty action URL are ignored. All others go through openUrl
            // along with the click's extra arguments.
            if (!TextUtils.isEmpty(actionUrl)) {
                openUrl(actionUrl, args);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen opened from the user-grade entry requires a logged-in session.
        if (getIntent().getBooleanExtra(fromUsergradeParamKey, false) && !SessionManager.isLoggedIn())
            this.finish();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromRabbitMq = extras.getBoolean("isFromRabbitMq", false);
            fromRead = extras.getBoolean(isFromReadKey, false);

        }
        styleDelegate = new StyleViewDelegate(this);
        View view = styleDelegate.getRootView();
        // Inside the activity group the host shows the delegate's root view, so setContentView is
        // skipped. findViewById is overridden to match this.
        if (!isInChangduActivityGroup()) {
            setContentView(view);
        }

        // readIntentParams must run before initContent, because setupPage hands the loaders it
        // creates to the delegate and loads visitUrl.
        destroyed = false;
        //read initial parameters:

        readIntentParams();
        initContent();
        initShareListener();

        setLoadingVisible(true);
    }

    public void initContent() {
        // Shares this lock with onDestroy, so setupPage never runs once destroyed has been set.
        synchronized (this) {
            if (!destroyed) {
                setupPage();
            }
        }
    }

    @Override
    public View findViewById(int id) {
        // In group mode the content view was never set, so lookups go to the delegate's own root.
        if (isInChangduActivityGroup()) {
            return styleDelegate.findView(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public boolean onFlingExitExcute() {
        finish();

        return true;
    }

    @Override
    public void refresh(boolean nightMode, boolean isScreenLocked) {
        super.refresh(nightMode, isScreenLocked);
        styleDelegate.refresh(nightMode, isScreenLocked);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        styleDelegate.refreshTheme();
    }

    @Override
    protected void onResume() {
        // Rebinds the action bar with update false when coming back to a book detail page. This is
        // also where the download button text is switched if a download record for itemId exists.
        if (isInfoMode) {
            bindActionBar(actionBarItem, true, false);
        }
        Changdu.setBottomTabVisibility(this, View.GONE);
        styleDelegate.setBookInfoMode(isInfoMode);
        if (itemId != null && DownloadCenter.getInstance().find(itemId) != null) {
            styleDelegate.setDownloadText(getResources().getString(R.string.btn_yes_download_continue));
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent replaces the visit URL. A URI with a scheme is parsed into a request URL.
        // Otherwise the order is: load the new URL, run a deferred load, or restore the saved
        // history.
        visitUrl = getIntent().getStringExtra(codeVisitUrlKey);
        if (!TextUtils.isEmpty(intent.getScheme())) {
            parseIntentUrl(getIntent());
        }

        if (!TextUtils.isEmpty(visitUrl)) {
            styleDelegate.load(visitUrl, false, true, false, false);
        } else if (hasDeferredLoad()) {
            runDeferredLoad();
        } else {
            styleDelegate.restoreHistory(historyState);
        }
    }


    @Override
    public void finish() {
        // The bars are reset before leaving. A group screen with no previous entry then returns to
        // BookStoreActivity instead of closing the group.
        resetWaitingState();
        restoreState();

        // When the app is exiting, the plain finish runs without going back to the bookstore.
        if (!ExitState.getInstance().exiting && !AbstractActivityGroup.GroupNavigator.hasPrevious(this) && isInChangduActivityGroup()) {
            AbstractActivityGroup.GroupNavigator.remove(this);
            try {
                AbstractActivityGroup.GroupNavigator.start(this, BookStoreActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ExitState.getInstance().exiting) {
            super.finish();
        } else {
            // A screen opened from the fromRabbitMq path first returns to the main screen, and
            // then finishes.
            if (fromRabbitMq) {
                AppUtils.returnToMain(this, true);
            }
            try {
                super.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The scroll and history state is saved on every pause so onNewIntent can restore it.
        historyState = styleDelegate.getHistoryState();
        // VoiceCreator's player and view are shared statics. Pausing here stops playback from
        // going on behind another screen and sets the play icon back, with its bounds at the
        // drawable's minimum size.
        if (VoiceCreator.player != null) {
            if (VoiceCreator.player.isPlaying())
                VoiceCreator.player.pause();
            Drawable drawable = getResources().getDrawable(R.drawable.play_voice);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            VoiceCreator.voiceView.setCompoundDrawables(drawable, null, null, null);
            VoiceCreator.voiceView.setCompoundDrawablePadding(10);
        }
        styleDelegate.pause();
    }

    @Override
    protected void onDestroy() {
        // Marked under the same lock as initContent before anything is released.
        synchronized (this) {
            destroyed = true;
        }
        styleDelegate.destroy();
        if (assistWorkaround != null)
            assistWorkaround.clear();
        if (dataLoader != null) {
            dataLoader.release();
            dataLoader = null;
        }
        if (drawablePullover != null) {
            drawablePullover.releaseHolderCache();
            drawablePullover.releaseResource();
            drawablePullover.destroy();
            drawablePullover = null;
        }
        if (VoiceCreator.player != null) {
            if (VoiceCreator.player.isPlaying())
                VoiceCreator.player.stop();
            VoiceCreator.player.release();
            VoiceCreator.player = null;
        }
        // Removes this screen's input listener and the named callback keys from the shared
        // EventCenter.
        EventCenter.getInstance().unregister(inputEventKey);
        EventCenter.getInstance().unregister("comment_callback");
        EventCenter.getInstance().unregister("present_callback");
        EventCenter.getInstance().unregister("hasten_callback");
        EventCenter.getInstance().unregister("replay_comment_callback");
        EventCenter.getInstance().unregister("reward_callback");
        EventCenter.getInstance().unregister("ticket_callback");
        // Input monitoring was started only in comment mode, so it is stopped only in that mode.
        if (isCommentMode) {
            InputMonitor.getInstance().stop();
        }
        super.onDestroy();
        SmartBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultDispatcher.dispatch(this, requestCode, resultCode, data);
    }

    private void parseIntentUrl(Intent data) {
        NetWriter netWriter = new NetWriter();
        Uri uri = data.getData();

        try {
            // Uri.getQueryParameterNames is available from API level 11. If copying every query
            // parameter throws, the catch copies just actionid, formtype and channeltype when they
            // are non-empty.
            if (Build.VERSION.SDK_INT >= 11) {
                Set<String> names = uri.getQueryParameterNames();
                if (names != null) {
                    for (String name : names) {
                        netWriter.append(name.trim(), uri.getQueryParameter(name).trim());
                    }
                }
            }
        } catch (Throwable e) {
            String value = uri.getQueryParameter("actionid");
            if (!TextUtils.isEmpty(value)) {
                netWriter.append("actionid", value);
            }

            value = uri.getQueryParameter("formtype");
            if (!TextUtils.isEmpty(value)) {
                netWriter.append("formtype", value);
            }

            value = uri.getQueryParameter("channeltype");
            if (!TextUtils.isEmpty(value)) {
                netWriter.append("channeltype", value);
            }

            e.printStackTrace();
        }
        // The visit URL becomes whatever NetWriter builds from the collected parameters, replacing
        // the extra read earlier.
        visitUrl = netWriter.url();
    }

    private void readIntentParams() {
        // The loaders are created here because setupPage, called next from onCreate, passes them
        // to the delegate.
        dataLoader = new DataPuller();
        drawablePullover = DrawablePullovers.create();
        visitUrl = getIntent().getStringExtra(codeVisitUrlKey);
        if (!TextUtils.isEmpty(getIntent().getScheme()))
            parseIntentUrl(getIntent());

        // The id is taken from the parsed URI first. The "&id=" substring scan is only a fallback,
        // and checkSpecialBook needs whichever of the two succeeds.
        parseVisitUrl();
        // 未解析到 id 时从 "&id=" 参数中截取
        if (TextUtils.isEmpty(itemId)) {
            parseIdFromUrl();
        }

        checkSpecialBook();

        title = getIntent().getStringExtra(titleParamKey);
        fromUsergrade = getIntent().getBooleanExtra(fromUsergradeParamKey, false);
        // Pages whose URL contains actionid=8001 hide the bottom tab and show the action bar
        // before any data arrives.
        if (!TextUtils.isEmpty(visitUrl) && visitUrl.contains("actionid=8001")) {
            Changdu.setBottomTabVisibility(this, View.GONE);
            styleDelegate.setActionBarVisible(true);
        }
    }

    private void parseIdFromUrl() {

        // For "a=1&id=123&b=2" the scan starts at "&id=" and stops at the next "&". That gives
        // "&id=123", and stripping "&id=" leaves "123".
        if (!TextUtils.isEmpty(visitUrl) && visitUrl.contains("&id=")) {
            int index = visitUrl.indexOf("&id=");
            int index2 = visitUrl.indexOf("&", index + 1);
            // With no "&" after the id, indexOf returns -1, and the end of the URL is used
            // instead.
            if (index2 <= 0) {
                index2 = visitUrl.length();
            }
            itemId = visitUrl.substring(index, index2);
            if (!TextUtils.isEmpty(itemId)) {
                itemId = itemId.replace("&id=", "");
            }
        }
    }

    private void checkSpecialBook() {
        // Only a non-empty id that ends with the special suffix sets the flag. The flag is never
        // cleared here.
        if (!TextUtils.isEmpty(itemId) && itemId.endsWith(AppConstants.SPECIAL_BOOK_SUFFIX)) {
            isSpecialBook = true;
        }
    }


    private void parseVisitUrl() {
        if (!TextUtils.isEmpty(visitUrl)) {
            String url = visitUrl;
            // An ndaction URL is unwrapped to the inner URL it carries, when that URL is not
            // empty, before the query parameters are read.
            if (url.contains("ndaction:")) {
                NdActionParser.Entity ndAction = NdActionParser.Entity.parse(url);
                if (!ndAction.getUrl().isEmpty()) {
                    url = ndAction.getUrl();
                }
            }
            try {
                Uri uri = Uri.parse(url);
                itemId = uri.getQueryParameter("id");
                String ishide = uri.getQueryParameter("ishideshare");
                // hideShare is true only for an explicit "1". A missing or different value leaves
                // the share button visible in updateMenuButtons.
                hideShare = !TextUtils.isEmpty(ishide) && (ishide.equals("1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setupPage() {
        updateTitle();
        if (fromUsergrade) {
            styleDelegate.setHeadButtonText(R.string.change_label);
        }
        // The listeners and loaders must be set on the delegate before load, because the response
        // callback uses them.
        styleDelegate.setOnResponseListener(layoutListener);
        styleDelegate.setDrawablePullover(drawablePullover);
        styleDelegate.setDataPuller(dataLoader);
        styleDelegate.setOnActionListener(styleClickListener);
        styleDelegate.setModelCode(getIntent().getIntExtra("PARAM_MODEL_CODE", 0));
        // Loads with the default flags. onNewIntent uses a longer load overload for the same
        // purpose.
        styleDelegate.load(visitUrl, false);
    }

    @Override
    public View getRootView() {
        return styleDelegate.getRootView();
    }

    public StyleLayout getStyleLayout() {
        return styleDelegate.getStyleLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ok = false;
        switch (keyCode) {
            // The back key saves the draft, clears the waiting and pending state and finishes, and
            // reports the key as handled. Other keys go to the base class.
            case KeyEvent.KEYCODE_BACK:
                saveReplyDraft();
                hideWaiting();
                ndActionPending = false;
                resetWaitingState();
                restoreState();
                finish();
                ok = true;
                break;
        }

        if (!ok) {
            ok = super.onKeyDown(keyCode, event);
        }

        return ok;

    }


    private void findCommentIndex() {
        ArrayList<ProtocolData.PortalForm> models = styleDelegate.getForms();
        int i;
        for (i = 0; i < models.size(); i++) {
            if (models.get(i).style == NdDataConst.FormStyle.COMMENT.value) {
                break;
            }
        }
    }


    private void updateTitle() {
        // The waiting-state update runs only after a title is known, which is after a response or
        // when a title extra was given.
        styleDelegate.setTitle(title);
        if (!TextUtils.isEmpty(title)) {
            updateWaitingState();
        }
    }

    private void updateCommentCount() {
        styleDelegate.setCommentCount(commentCount);
    }

    @Override
    public void sendComment(String commentUrl, String replyContent) {
        // The waiting indicator is shown before validation, so every early return below also hides
        // it.
        if (!isWaiting())
            showWaiting(false, 1, true);

        // The saved reply prefix goes in front of the text, so the length checks count the prefix
        // as well.
        String replyPrefix = replyDraft.getPrefix();
        if (!TextUtils.isEmpty(replyPrefix)) {
            replyContent = replyPrefix + replyContent;
        }
        if (TextUtils.isEmpty(commentUrl)) {
            ToastHelper.show(R.string.reply_comment_url_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        }
        // The new-comment flag is added to the URL, and that same URL is used for the request key
        // and for the local reply link.
        commentUrl += "&isNewComment=1";
        final String url = commentUrl;

        // Text that is empty or only whitespace is rejected. Text over 1000 characters, prefix
        // included, gets the length hint.
        if (TextUtils.isEmpty(replyContent) || TextUtils.isEmpty(replyContent.trim())) {
            ToastHelper.show(R.string.reply_comment_content_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        } else if (replyContent.length() > 1000) {
            ToastHelper.show(R.string.comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            hideWaiting();
            return;
        }

        // The commentid parameter is read from the URL so the local copy and the EventCenter post
        // can be tied to the original comment.
        final HashMap urlParam = NetWriter.splitParameters(url);
        byte[] value = null;

        // The content is URL-encoded and then form-encoded as the request body. If encoding
        // throws, value stays null and the request is still sent.
        try {
            value = FormEncoder.encode(new FormEncoder.Field("content", URLEncoder.encode(replyContent)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A local Style9 child is built with the current user's name and the text. After a
        // successful response it replaces the response's forms, so listeners receive the comment
        // as the user wrote it.
        final String requestKey = UrlHelper.toRequestUrl(url);
        PortalClientItem_Style9_Child mModel = new PortalClientItem_Style9_Child();
        final ProtocolData.PortalForm form = ProtocolData.getInstance().new PortalForm();
        form.dataItemList = new ArrayList<>();
        mModel.commentID = (String) urlParam.get("commentid");
        mModel.userName = SessionManager.getUserInfo() != null ? SessionManager.getUserInfo().getUserName() : "";
        mModel.content = replyContent;
        // The reply link wraps the comment URL in a readuserdo ndaction, so replies to this new
        // entry go to the same target.
        mModel.replyHref = "ndaction:readuserdo(" + url + ",12)";
        mModel.turn();
        form.dataItemList.add(mModel);

        // A new DataPuller is used for this one request. All results, success or not, come back
        // through handleResponse, which hides the waiting state and shows the server message.
        new DataPuller().pullAsync(DataPuller.RequestType.ACT, 7001, requestKey, ProtocolData.Response_7001.class, null, null, new PullListener() {

            @Override
            public void onPulled(int requestType, Object result, DataPuller.ResultCacheItem resultCacheItem) {
                ProtocolData.Response_7001 response = (ProtocolData.Response_7001) result;
                handleResponse(requestType, response, resultCacheItem);
            }

            public void handleResponse(int requestType, ProtocolData.Response_7001 response, DataPuller.ResultCacheItem resultCacheItem) {
                hideWaiting();
                ToastHelper.show(response.errMsg);
                // Only a successful result with actionNewStatus 1 clears the draft, raises the
                // count and updates the list.
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    if (response.actionNewStatus == 1) {
                        // 清空草稿和输入框
                        replyDraft.setContent("");
                        styleDelegate.setCommentText("");
                        saveReplyDraft();

                        Bundle args = new Bundle();
                        args.putSerializable("action_data", response);
                        ArrayList<ProtocolData.PortalForm> models = styleDelegate.getForms();
                        // The count is raised first, and the condition below uses commentCount -
                        // 1, the count before this post.
                        commentCount++;
                        updateCommentCount();
                        ProtocolData.PortalItem_BaseStyle baseStyle = models.get(models.size() - 1).dataItemList.get(0);

                        if (baseStyle instanceof ProtocolData.PortalItem_Style9) {
                            ProtocolData.PortalItem_Style9 portalitem = (ProtocolData.PortalItem_Style9) baseStyle;
                            // 去掉空的占位评论
                            if (portalitem.commentID == "" && portalitem.content == "") {
                                models.get(models.size() - 1).dataItemList.remove(0);
                            }
                        }

                        // With 20 comments before the post, 20 % 20 is 0 and the item is added.
                        // With 4 before and 4 shown, 4 % 20 is not 0 and 4 - 4 < 20, so it is
                        // added too. With 44 before and 20 shown, 20 % 20 is 0 and 44 % 20 is 4,
                        // so the list is left unchanged.
                        if ((commentCount - 1) % 20 == 0
                                || (models.get(models.size() - 1).dataItemList.size() % 20 != 0 && (commentCount - 1) - models.get(models.size() - 1).dataItemList.size() < 20)) {
                            // Order 0 puts the new comment first in the last form, and any other
                            // order appends it to the end.
                            if (sortOrder == 0) {
                                models.get(models.size() - 1).dataItemList.add(0, response.formList.get(0).dataItemList.get(0));
                            } else if (sortOrder == 1)
                                models.get(models.size() - 1).dataItemList.add(response.formList.get(0).dataItemList.get(0));
                            else {
                                models.get(models.size() - 1).dataItemList.add(response.formList.get(0).dataItemList.get(0));
                            }

                            styleDelegate.notifyDataChanged();
                        }
                        // The response is reused as the event payload, and its forms now hold only
                        // the locally built entry. It is posted under the comment id so whoever
                        // listens on that id gets the new reply.
                        response.formList = new ArrayList<>();
                        response.formList.add(form);
                        args.putString("command_id", (String) urlParam.get("commentid"));
                        EventCenter.getInstance().post((String) urlParam.get("commentid"), args);
                    }
                } else if (response.resultState == 10003) {
                    Intent intent = new Intent(StyleActivity2.this, UserLoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int requestType, int errorCode, DataPuller.ResultCacheItem resultCacheItem) {
                ToastHelper.show(R.string.net_connect_error, Gravity.CENTER, Toast.LENGTH_SHORT);
                hideWaiting();
            }
        }, value);
    }

    private void reloadVisitUrl() {
        if (styleDelegate != null) {
            styleDelegate.setVisitUrl(visitUrl);
        }
    }

    public boolean isNdActionPending() {
        return ndActionPending;
    }

    protected void openUrl(String url, Bundle args) {
        url = UrlNormalizer.normalize(url);
        // URLs are normalized first. "ndaction:readbyte" links open the reader activity chosen by
        // AppUtils, other "ndaction:" links go to the executor, and anything else opens the
        // browser screen.
        if (url.indexOf("ndaction:readbyte") == 0) {
            Bundle extras = new Bundle();
            extras.putString(codeVisitUrlKey, url);
            if (args != null)
                extras.putAll(args);
            Class<?> cls = AppUtils.getActivityClass(url);
            if (isInChangduActivityGroup()) {
                extras.putString("activity_name", AbstractActivityGroup.GroupNavigator.start(this, cls, extras, Intent.FLAG_ACTIVITY_NEW_TASK));
                // In group mode the history is saved here because the next screen is started
                // inside this group.
                historyState = styleDelegate.getHistoryState();
            } else {
                Intent intent = new Intent(this, cls);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else if (url.indexOf("ndaction:") == 0) {
            String bookId = "";
            String siteId = "";

            if (!TextUtils.isEmpty(url)) {
                // Book and site ids are read from the lowercased URL, and only when the value is
                // followed by "&" and the key is not at index 0.
                if (url.toLowerCase().contains("bookid=")) {
                    String url1 = url.toLowerCase();
                    int start = url1.indexOf("bookid=");
                    int index2 = url1.indexOf("&", start + 1);
                    if (start > 0 && index2 > 0) {
                        String tmp = url1.substring(start + "bookid=".length(), index2);
                        bookId = URLDecoder.decode(tmp);
                    }

                    int sitestart = url1.indexOf("siteid=");
                    int siteindex2 = url1.indexOf("&", sitestart + 1);
                    if (sitestart > 0 && siteindex2 > 0) {
                        String tmp = url1.substring(sitestart + "siteid=".length(), siteindex2);
                        siteId = URLDecoder.decode(tmp);
                    }
                }
            }

            // The pending flag is set and the counter is pre-incremented before the call, so the
            // executor gets the new sequence value.
            ndActionPending = true;
            NdActionHandler ndActionHandler = getNdActionHandler();
            NdActionExecutor.with(this).execute(null, url, null, ndActionHandler, true, ++ndActionCounter);
        } else {
            // Plain URLs are changed to browser URLs and passed through the codeVisitUrlKey extra
            // together with the click arguments.
            Bundle extras = new Bundle();
            extras.putString(codeVisitUrlKey, UrlHelper.toBrowserUrl(url));
            if (args != null)
                extras.putAll(args);
            if (isInChangduActivityGroup()) {
                AbstractActivityGroup.GroupNavigator.start(this, ShowInfoBrowserActivity.class, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
                historyState = styleDelegate.getHistoryState();
            } else {
                Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    public NdActionHandler getNdActionHandler() {
        return null;
    }

    public long getNdActionCounter() {
        return ndActionCounter;
    }

    public boolean canShare() {
        // Sharing needs a known title and a book detail page, with sharing enabled and the book
        // not special.
        return title != null && isInfoMode && isShareEnabled && !isSpecialBook;
    }

    public void updateMenuButtons() {
        // Pages with an add-comment button keep their buttons as they are. Comment pages show sort
        // in place of search and more, and other pages choose between share/more and search
        // depending on the share config and canShare.
        if (hasAddComment) {
            return;
        }
        if (isCommentMode) {
            styleDelegate.setSearchVisible(false);
            styleDelegate.setMoreVisible(false);
            styleDelegate.setSortVisible(true);
            styleDelegate.setSortOrder(sortOrder);
        } else {
            // Global sharing being off always falls back to search, whatever canShare would
            // return.
            if (ShareConfig.isEnabled()) {
                if (canShare()) {
                    styleDelegate.setSearchVisible(false);
                    styleDelegate.setMoreVisible(true);
                    styleDelegate.setShareButtonVisible(!hideShare);
                } else {
                    styleDelegate.setSearchVisible(true);
                    styleDelegate.setMoreVisible(false);
                }
            } else {
                styleDelegate.setSearchVisible(true);
                styleDelegate.setMoreVisible(false);
            }

        }
    }

    public void updateWaitingState() {
        // Comment pages hide the bottom tab and show the comment bar. Style10 pages only hide the
        // tab, and the info branch changes nothing.
        if (isCommentMode) {
            Changdu.setBottomTabVisibility(this, View.GONE);
            styleDelegate.setCommentBarVisible(true);
        } else if (isStyle10Mode) {
            Changdu.setBottomTabVisibility(this, View.GONE);
        } else {
            if (isInfoMode) {
            }
        }
    }

    public void resetWaitingState() {
        // Hides the comment bar only when a title was set and the page is in comment mode, which
        // is the case where updateWaitingState showed it.
        if (title != null) {
            if (isCommentMode) {
                styleDelegate.setCommentBarVisible(false);
            }
        }
    }

    private void restoreState() {
        // Info pages and plain pages bring the bottom tab back and hide the action bar. Comment
        // pages leave both as they are.
        if (isInfoMode) {
            Changdu.setBottomTabVisibility(this, View.VISIBLE);
            styleDelegate.setActionBarVisible(false);
        } else if (!isCommentMode) {
            Changdu.setBottomTabVisibility(this, View.VISIBLE);
            styleDelegate.setActionBarVisible(false);
        }
    }

    private void hideLoading() {
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visibles) {
        // True means loading, so the bottom tab is hidden while a page loads. The action bar stays
        // hidden in both cases.
        Changdu.setBottomTabVisibility(this, visibles ? View.GONE : View.VISIBLE);
        styleDelegate.setActionBarVisible(false);
    }

    private ProtocolData.PortalItem_Style19 actionBarItem;

    private void bindActionBar(ProtocolData.PortalItem_Style19 baseStyle, boolean homeController, boolean update) {
        // Does nothing outside info mode. homeController chooses between showing the action bar
        // with its items and showing the bottom tab.
        if (isInfoMode) {
            styleDelegate.setActionBarEnabled(true);
            if (homeController) {
                Changdu.setBottomTabVisibility(this, View.GONE);
                styleDelegate.setActionBarVisible(true);

                if (baseStyle == null || baseStyle.items == null)
                    return;

                int itemCount = baseStyle.items.size();

                ArrayList<ProtocolData.PortalItem_Style19_Child> children = new ArrayList<>();

                for (int i = 0; i < itemCount; i++) {
                    ProtocolData.PortalItem_Style19_Child child = baseStyle.items.get(i);
                    // newCount is filled from the actionid=30001 item only while it is still 0, so
                    // a value set by the response handler or incrementNewCount is kept.
                    if (child.actionUrl.contains("actionid=30001") && newCount == 0) {
                        newCount = baseStyle.items.get(i).newCount;
                    }
                    // 类型 5 为立即阅读，不放入操作栏
                    if (child.type != 5)
                        children.add(child);
                }
                styleDelegate.setActionItems(children);
            } else {
                Changdu.setBottomTabVisibility(this, View.VISIBLE);
                styleDelegate.setActionBarVisible(false);
            }
        }

    }

    protected void applyLayoutParam(String key, boolean value) {
        StyleLayout sl = getStyleLayout();
        // Without a layout the set is skipped and the query returns the caller's default.
        if (sl != null)
            sl.setParam(key, value);
    }

    protected boolean queryLayoutParam(String key, boolean value) {
        boolean result = value;
        StyleLayout sl = getStyleLayout();
        if (sl != null)
            result = sl.getParam(key, value);
        return result;
    }

    protected Animation createScaleAnimation() {
        // Scales from 1 to 1.2 around the view's center over animationDuration (300 ms), and does
        // not keep the enlarged state afterwards.
        ScaleAnimation anim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setStartOffset(0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(animationDuration);
        anim.setFillAfter(false);
        anim.setRepeatCount(0);
        return anim;
    }


    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

    // 分享结果回调
    private void initShareListener() {
        // Resources for share text come from the parent activity when there is one.
        baseContext = (getParent() != null) ? getParent() : mContext;
        shareListener = new ShareListener() {

            @Override
            public void onSuccess(int shareTypeId) {

                // These four type ids return before any report is sent. Every other id is mapped
                // with ShareTypes.toShareTo and reported together with the book id.
                if (shareTypeId == 902 || shareTypeId == 905 || shareTypeId == 907
                        || shareTypeId == 906)
                    return;
                int shareTo = ShareTypes.toShareTo(shareTypeId);
                Log.i("hello", "\u5206\u4eab\u6210\u529f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
                NetWriter netWriter = new NetWriter();
                netWriter.append("IsSuccess", 1);
                netWriter.append("ShareTo", shareTo);
                netWriter.append("BookId", bookId);
                // The optional detailtype parameter is read from the visit URL, and any error
                // while parsing it is ignored apart from a debug trace.
                NdActionParser.Entity ndAction = NdActionParser.Entity.parse(visitUrl);

                try {
                    String detailType = ndAction.getParameter("detailtype");
                    if (!TextUtils.isEmpty(detailType))
                        netWriter.append("type", detailType);
                } catch (Throwable e) {
                    if (DebugConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }

                // The report is sent with pull on a main-looper DataPuller, which returns the
                // response directly. A returned error message is shown and hides the share hint,
                // and otherwise the generic success toast is shown.
                String param = netWriter.url(3007);
                ProtocolData.BaseResponse response = new DataPuller(Looper.getMainLooper()).pull(DataPuller.RequestType.ACT, 7001, param, ProtocolData.BaseResponse.class);

                if (response != null && !TextUtils.isEmpty(response.errMsg)) {
                    ToastHelper.show(response.errMsg);
                    if (styleDelegate != null) {
                        styleDelegate.setShareHintVisible(false);
                    }
                    Log.i("hello", "分享结果记录成功");
                } else {
                    ToastHelper.show(R.string.share_success);
                }
            }

            @Override
            public void onError(int type, Throwable e) {
                ToastHelper.show(e.getMessage());
            }

            @Override
            public void onCancel(int shareTo) {
            }
        };
    }

    private void buildShareData() {
        String x = getString(R.string.share_url_parameter);
        // The channel id and book id are formatted into the share URL. A share link from the page
        // takes priority over it.
        String shareParm = String.format(x, ApplicationInit.channelId, bookId);
        shareUrl = AppConstants.SHARE_BASE_URL + shareParm;

        if (!TextUtils.isEmpty(shareLink)) {
            shareUrl = shareLink;
        }

        ShareEntity mShareEntity = new ShareEntity();
        mShareEntity.setId(bookId);
        mShareEntity.setType(1);

        Resources res = baseContext.getResources();
        String mHead = res.getString(R.string.changdu_share);
        String mFoot = res.getString(R.string.app_name);
        int len_value = mHead.length();
        int len_mFoot = mFoot.length();
        boolean truncated = false;
        // The introduction is stripped of HTML and cut so the head, text and footer fit in 130
        // characters. With a head of 6 and a footer of 4, the limit is 120 characters of text.
        if (introduction != null) {
            introduction = HtmlText.parse(introduction).toString();
            len_value += len_mFoot;
            int lefLen = 130 - len_value;
            if (introduction.length() > lefLen) {
                introduction = introduction.substring(0, lefLen);
                shareContent = mHead + introduction + "\u00b7\u00b7\u00b7" + "@"
                        + mFoot;
                truncated = true;
            }
        }
        // Text that was not cut ends with a plain closing mark in place of the truncation suffix.
        // Both forms end with "@" and the app name.
        if (!truncated) {
            shareContent = mHead + introduction + "。" + "@"
                    + mFoot;
        }

        // The prepared data is stored with ShareDownUpActivity, whose show call in shareNow uses
        // it.
        ShareDownUpActivity.setShareData(shareImage, shareContent, shareTitle, shareUrl, 0, mShareEntity);
    }

    private void shareNow() {
        // Rebuilds the share data right before showing the share screen, so the text follows the
        // latest introduction.
        buildShareData();
        ShareDownUpActivity.show(this, shareListener);
    }

    public void incrementNewCount() {
        newCount++;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public boolean getShouldRefresh() {
        return shouldRefresh;
    }

    @Override
    public void onHeadButtonClick() {
        // A head button action from the response takes priority. Otherwise the user-grade entry
        // opens login for a result.
        if (!StringHelper.isEmpty(headButtonAction)) {
            openUrl(headButtonAction, null);
        } else if (fromUsergrade) {
            Intent intent = new Intent(StyleActivity2.this, UserLoginActivity.class);
            intent.putExtra("is_from_person", true);
            startActivityForResult(intent, 59768);
        }
    }

    private void noop() {
    }

    @Override
    public void onReadNowClick() {
        // The read-now action is the type 5 item that bindActionBar leaves out of the bar. If
        // there are several, the last one is used, and nothing happens when none exists.
        if (actionBarItem == null || actionBarItem.items == null)
            return;
        StatisticsReporter.report(this, "SJXQ-LJYD-001", "书籍详情-立即阅读");
        String url = "";
        for (ProtocolData.PortalItem_Style19_Child children : actionBarItem.items) {
            if (children.type == 5) {
                url = children.actionUrl;
            }
        }
        if (StringHelper.isEmpty(url)) {
            return;
        }

        // Runs like an ndaction in openUrl: the pending flag is set and a fresh counter value is
        // passed.
        ndActionPending = true;
        NdActionHandler ndActionHandler = getNdActionHandler();
        NdActionExecutor.with(this).execute(null, url, null, ndActionHandler, true, ++ndActionCounter);

    }

    @Override
    public void onBackClick() {
        // Exit work is done before finish, which repeats the bar reset and restore itself.
        AppUtils.beforeExit(this);
        resetWaitingState();
        restoreState();
        finish();
    }

    @Override
    public void onSearchClick() {
        SearchLauncher.open(this, null);
    }

    @Override
    public void onShareClick() {
        AnalyticsAgent.onEvent(ApplicationInit.appContext, "80002", "书籍详情_分享");
        shareNow();
        if (styleDelegate != null) {
            styleDelegate.setShareHintVisible(false);
        }
    }

    @Override
    public void onSortClick() {
        saveReplyDraft();
        // Swaps 0 and 1. The saved history is dropped so the reload starts fresh with the new
        // isasc value, which replaces the old one matched by the pattern.
        sortOrder = 1 - sortOrder;
        getStyleLayout().setmHistoryState(null);
        getStyleLayout().reload(false, false, new String[]{"isasc=" + sortOrder}, new String[]{"isasc=\\d"});
    }

    @Override
    public void saveReplyDraft() {
        if (styleDelegate != null) {
            // The draft is kept in the shared replyDraft, which the input listener reads back when
            // the same target opens again.
            styleDelegate.saveDraft(replyDraft);
        }
    }

    @Override
    public void onUpvoteClick(final View view) {
        UpvoteHelper.upvote(view);
    }

    public int getModelCode() {
        return getIntent().getIntExtra("PARAM_MODEL_CODE", 0);
    }

    private void openActionUrl(String actionUrl, int commentType) {
        Context parent = getParent() != null ? getParent() : mContext;
        ActionHolder actionHolder = getStyleLayout().actionHolder;
        // The comment type is stored on the shared ActionHolder before executing, so the screen
        // that opens can tell which action started it.
        actionHolder.type = commentType;
        // Only URLs with actionid 30001, 40006 or 40019 are executed. Any other URL does nothing.
        if (actionUrl.contains("actionid=30001")) {
            NdActionExecutor.execute((Activity) parent, actionUrl, "", null, actionHolder);
        } else if (actionUrl.contains("actionid=40006")) {
            NdActionExecutor.execute((Activity) parent, actionUrl, "", null, actionHolder);
        } else if (actionUrl.contains("actionid=40019")) {
            NdActionExecutor.execute((Activity) parent, actionUrl, "", null, actionHolder);
        }
    }

    // 底部操作栏按钮点击
    @Override
    public void onActionItemClick(ProtocolData.PortalItem_Style19_Child child) {
        if (child == null)
            return;

        // Bar item types map to holder types: 1 gives 2, 4 gives 6, 2 gives 1 and 3 gives 4. Types
        // 6 and 8 run directly without a holder, and other types are ignored.
        switch (child.type) {
            case 1:
                AnalyticsAgent.onEvent(this, "80010", "书籍详情_打赏");
                StatisticsReporter.report(this, "SJXQ-DS-001", "书籍详情-底部打赏");
                openActionUrl(child.actionUrl, 2);
                break;
            case 4:
                AnalyticsAgent.onEvent(this, "80011", "书籍详情_送礼");
                openActionUrl(child.actionUrl, 6);
                break;
            case 2:
                AnalyticsAgent.onEvent(this, "80009", "书籍详情_评论/发表评论");
                StatisticsReporter.report(this, "SJXQ-PL-000", "书籍详情-底部评论图标");
                // When the layout does not allow commenting, the page scrolls to the comment
                // section instead.
                boolean process = getStyleLayout().canComment();

                if (process) {
                    openActionUrl(child.actionUrl, 1);
                } else {
                    getStyleLayout().scrollToComment();
                }
                break;
            case 3:
                openActionUrl(child.actionUrl, 4);
                break;
            case 6:
                AnalyticsAgent.onEvent(this, "80066", "书籍详情-批量购买");
                StatisticsReporter.report(this, "SJXQ-XZ-001", "书籍详情-下载");
                NdActionExecutor.execute(this, child.actionUrl, "", null, null);
                break;
            case 8:
                NdActionExecutor.execute(this, child.actionUrl, "", null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentClick() {
        if (actionBarItem == null || actionBarItem.items == null)
            return;

        // The first type 2 item gives the comment action, and nothing happens when there is none.
        ProtocolData.PortalItem_Style19_Child item = null;
        for (ProtocolData.PortalItem_Style19_Child children : actionBarItem.items) {
            if (children.type == 2) {
                item = children;
                break;
            }
        }
        if (item == null)
            return;
        ActionHolder actionHolder = getStyleLayout().actionHolder;
        actionHolder.type = item.type;

        NdActionExecutor.execute(this, item.actionUrl, "", null, actionHolder);
    }


    @Override
    public void onCollectClick() {
        if (bookInfoItem == null) {
            return;
        }
        // The collect button is flipped at once, before the request answers. The current state (1
        // or 0) goes along as the string argument.
        styleDelegate.setCollected(bookInfoItem.hasCollect == 0);
        final String umidValue = String.valueOf(bookInfoItem.hasCollect);
        NdActionExecutor.execute(this, bookInfoItem.collectAction, umidValue, null, new ReaduserdoNdAction.Callback() {
            @Override
            public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                // On success the button shows the new state and hasCollect is flipped from 0 to 1
                // or from 1 to 0.
                styleDelegate.setCollected(bookInfoItem.hasCollect == 0);
                bookInfoItem.hasCollect = bookInfoItem.hasCollect == 0 ? 1 : 0;
            }

            @Override
            public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                // Any failure resets both the button and the stored state to not collected.
                styleDelegate.setCollected(false);
                bookInfoItem.hasCollect = 0;
            }

        });
    }


    // 打赏
    @Override
    public void doReward(View view) {
        // The view's tag holds the reward action URL. A view without a tag does nothing, and a
        // successful reward refreshes the page.
        Object tag = view.getTag();
        if (tag != null) {
            NdActionExecutor.execute(this, (String) tag, "", null, new ReaduserdoNdAction.Callback() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                    refresh(false, true);
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                }

            });
        }
    }

    @Override
    public void onDownloadComplete_book(DownloadData data, String handleType, boolean success) {
        super.onDownloadComplete_book(data, handleType, success);
        // Only an epub download of this page's item that has completed is opened, either as a file
        // or as a book, depending on the download record.
        if (isInfoMode && handleType != null && itemId != null && "epub".equals(handleType)) {
            if ((data.isCompleted()) && (itemId.equals(data.getId()))) {
                if (data.shouldOpenAsFile()) {
                    FileOpener.with(this).open(new File(data.getPath()));
                } else if (data.shouldOpenAsBook()) {
                    AppUtils.openBook(this, data.getId(), data.getPath());
                }
            }
        }
    }
}
