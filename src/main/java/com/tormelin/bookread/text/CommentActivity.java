/*
 * Presents a comment or reply editor with a star rating and an emoji panel, and posts the text to
 * the server in one of two ways. When the launching intent carries a url, submitByForm appends the
 * score and reply target to that url and posts the URL-encoded text as a byte body under command
 * 7001. Otherwise submitByUrl packs book id, comment id, paragraph flag, score and text into a
 * command 30001 or 30004 request. Both paths share responseCallback, which broadcasts the result
 * through ActivityTracker and hands success or failure to a weakly held Handler that either
 * finishes the activity or shows a toast. initData must run before initView, because the reply
 * hint depends on the user name read from the intent.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.Analytics;
import com.tormelin.BaseActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.bugs.SoftKeyboardWatcher;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.mutil.RealNameChecker;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One onClick switch handles submit, the empty area, the navigation bar, the expand toggle and the
 * emoji toggle. The edit box and the rating bar get their own listeners in initView.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between accepted taps on the emoji toggle, passed to
     * AppUtil.isClickAllowed and keyed by the view's hash code.
     */
    public static final int CLICK_INTERVAL = 1000;

    public static final String REPLY_CALLBACK_KEY = "replay_comment_callback";

    public static final String EXTRA_BOOK_ID = "bookId";

    public static final String EXTRA_RES_TYPE = "resType";

    public static final String EXTRA_USER_NAME = "ndAction_username";

    public static final String EXTRA_COMMENT_ID = "ndAction_comment_id";

    public static final String EXTRA_IS_PARAGRAPH = "KEY_COMMENT_ISPARAGRAPH";

    public static final String EXTRA_URL = "ndAction_url";

    public static final String COMMENT_CALLBACK_KEY = "comment_callback";

    /**
     * Read from the intent only when no url extra is given, like commentId, resType and
     * isParagraph, because only submitByUrl uses them.
     */
    private String bookId;

    private String userName;

    /**
     * When non-empty it switches submitByUrl from command 30001 to 30004, and it is reported to
     * listeners as command_id ahead of replyItem.commentID.
     */
    private String commentId;

    /**
     * Chooses the submit path: an empty value selects submitByUrl, a non-empty one selects
     * submitByForm, which also parses this url for a commentid parameter.
     */
    private String url;

    /**
     * Stays -1 when the intent carries no resType, which is the case for both launch and start,
     * and is sent unchanged.
     */
    private int resType = -1;

    private boolean isParagraph;

    /**
     * Created in onCreate before initView, so both submit paths find it ready.
     */
    private DataRequestManager loader;

    private EditText contentEditText;

    // 回复评论的信息
    private ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();

    /**
     * buildCommentBody fills this only when the form url has a commentid. A non-empty commentID
     * here is what marks a submission as a reply in responseCallback.
     */
    private ProtocolData.PortalItem_Style9_Child replyItem = new ProtocolData.PortalItem_Style9_Child();

    private RatingBar ratingBar;

    View submitView;

    View expandView;

    private View emptyAreaView;

    private View editPanel;

    TextView ratingText;

    private NavigationBar navigationBar;

    private ImageView smileyToggle;

    private SmileyView smileyView;

    /**
     * Records that the user asked for the emoji panel. onKeyboardShown reopens the panel while it
     * is true, and resetSmileyPanel clears it whenever the keyboard hides.
     */
    private boolean smileyShown = false;

    AndroidBug5497Workaround keyboardWorkaround;
    SoftKeyboardWatcher keyboardListener;

    /**
     * The emoji toggle posts this with a delay, and onDestroy removes it so it cannot touch views
     * after the activity is gone.
     */
    private Runnable showSmileyTask = new Runnable() {

        @Override
        public void run() {
            showSmileyPanel();
        }
    };

    /**
     * Shared by both submit paths. A null result only clears the waiting indicator. A failed
     * resultState either opens the login screen (state 10003) or toasts the server error. A
     * success with actionNewStatus 1 notifies listeners and finishes after 800 ms, and any other
     * status goes to MSG_FAILED with the server message.
     */
    DataListener<ProtocolData.Response_7001> responseCallback = new DataListener<ProtocolData.Response_7001>() {

        @Override
        public void onPulled(int id, ProtocolData.Response_7001 result, LoadOptions options) {
            hideWaiting();
            if (result == null) {
                return;
            }
            if (result.resultState != BaseNdData.RESULT_SUCCSSED) {
                if (result.resultState == 10003) {
                    Intent intent = new Intent(CommentActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showText(result.errMsg, 17, 0);
                    hideWaiting();
                }
            } else {
                // Any actionNewStatus other than 1 is treated as a failure, even though
                // resultState reported success.
                if (result.actionNewStatus == 1) {// success
                    if (!StringUtil.isEmpty(replyItem.commentID)) {// 回复评论
                        ToastUtil.showToast(R.string.reply_successed, 17, 0);
                    } else {
                        if (TextUtils.isEmpty(result.message)) {// 发表评论
                            ToastUtil.showToast(R.string.comment_successed, 17, 0);
                        } else {//显示服务器返回提示文案
                            ToastUtil.showText(result.message, 17, 0);
                        }
                    }
                    // 请求成功，发出刷新
                    Bundle b = new Bundle();
                    // command_id is the comment id from the intent if present, else the reply
                    // target parsed from the form url, else it is left out; listeners registered
                    // under COMMENT_CALLBACK_KEY receive this bundle.
                    b.putSerializable("action_data", result);
                    if (!StringUtil.isEmpty(commentId)) {
                        b.putSerializable("command_id", commentId);
                    } else if (!StringUtil.isEmpty(replyItem.commentID)) {
                        b.putSerializable("command_id", replyItem.commentID);
                    }
                    ActivityTracker.getInstance().dispatch(COMMENT_CALLBACK_KEY, b);
                    // 添加回复评论，则通知界面添加显示
                    if (!StringUtil.isEmpty(replyItem.commentID)) {
                        // For a reply, the result gets a one-entry formList holding portalForm,
                        // whose dataItemList carries replyItem. The bundle is then dispatched
                        // again, keyed by the replied comment's id.
                        result.formList = new ArrayList<ProtocolData.PortalForm>();
                        result.formList.add(portalForm);
                        b.putString("command_id", replyItem.commentID);
                        ActivityTracker.getInstance().dispatch(replyItem.commentID, b);
                    }
                    // MSG_SUCCESS is delayed, so the activity closes with RESULT_OK 800 ms after
                    // the success toast appears.
                    Message msg = handler.obtainMessage(MSG_SUCCESS);
                    handler.sendMessageDelayed(msg, 800);
                } else {
                    // The server message travels as msg.obj; handleResultMessage falls back to the
                    // generic failure text when it is empty.
                    Message msg = handler.obtainMessage(MSG_FAILED, result.message);
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onError(int id, int code, LoadOptions options) {
            hideWaiting();
            handler.sendEmptyMessage(MSG_FAILED);
        }

        @Override
        public void onException(int id, int code, LoadOptions options, Throwable exception) {
            DataListenerHelper.dispatchException(this, id, code, options, exception);
        }

    };

    private static final int MSG_SUCCESS = 0;

    private static final int MSG_FAILED = 1;

    private static final int MSG_OTHER = 2;

    private static final int MAX_ITEMS = 15;

    public static final String RECORD_STRING_KEY = "RECORD_STRING";

    /**
     * Holds the activity weakly, so a pending delayed MSG_SUCCESS does not keep a closed activity
     * reachable; messages that arrive after the activity is collected are dropped.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<CommentActivity> activityRef;

        public WeakHandler(CommentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleResultMessage(msg);
            }
        }
    }

    /**
     * Its queue is cleared in onDestroy after super.onDestroy, so no result message reaches a
     * destroyed activity.
     */
    private WeakHandler handler = new WeakHandler(this);

    private String recordString;

    /**
     * Url, user name and record string are read unconditionally. The book, comment, resource type
     * and paragraph extras are read only when url is empty.
     */
    private void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        recordString = intent.getStringExtra(RECORD_STRING_KEY);
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        if (StringUtil.isEmpty(url)) {
            bookId = intent.getStringExtra(EXTRA_BOOK_ID);
            commentId = intent.getStringExtra(EXTRA_COMMENT_ID);
            resType = intent.getIntExtra(EXTRA_RES_TYPE, -1);
            isParagraph = intent.getBooleanExtra(EXTRA_IS_PARAGRAPH, false);
        }
    }

    private void initView() {
        disableFlingExit();

        // Labels are indexed by the integer part of the rating; for example, 3.5 stars shows
        // scoreLabels[3]. The array therefore needs one entry for each whole star count from zero
        // up to the bar's maximum.
        final String[] scoreLabels = this.getResources().getStringArray(R.array.commentScore);
        emptyAreaView = findViewById(R.id.empty_area);
        // Tapping the empty area behaves like back: the activity closes at once, or asks for
        // confirmation when text is present.
        emptyAreaView.setOnClickListener(this);

        editPanel = findViewById(R.id.edit_panel);
        // A clickable view consumes its own touches, so taps on the panel are not handled by views
        // under it.
        editPanel.setClickable(true);

        expandView = findViewById(R.id.expand);
        submitView = findViewById(R.id.submit);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

        navigationBar.setBarOpaque(0, true);
        navigationBar.setOnClickListener(this);

        ratingText = (TextView) findViewById(R.id.tv_rating_str);
        expandView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.editText_content);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ViewCompat.setBackground(contentEditText, DrawableFactory.createRoundRect(this, Color.parseColor("#f5f5f5"), AppUtil.dipToPx(8)));
        smileyToggle = (ImageView) findViewById(R.id.chat_img_type_selected);
        smileyView = (SmileyView) findViewById(R.id.smileyView);

        smileyToggle.setOnClickListener(this);
        // Tapping the edit box always closes the emoji panel and raises the keyboard. It also
        // clears smileyShown, so onKeyboardShown does not reopen the panel.
        contentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                smileyView.setShow(false);
                smileyShown = false;
                AppUtil.showKeyboard(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Emoji picks are written into contentEditText, and the panel starts hidden.
        smileyView.setParam(contentEditText);
        smileyView.setMode(1);
        smileyView.setShow(false);

        // The emoji view takes up space only while the edit box has focus.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (smileyView != null) {
                    smileyView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Submit is enabled only while StringUtil.isEmpty judges the text non-empty;
        // setSubmitEnabled(false) below sets the disabled starting state.
        contentEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEmpty = StringUtil.isEmpty(s.toString());
                setSubmitEnabled(!isEmpty);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        contentEditText.requestFocus();

        if (!TextUtils.isEmpty(userName)) {
            // For a reply, the hint becomes the reply prompt, the target name and a colon. A space
            // separates prompt and name only when is_ereader_spain_product is set, giving prompt +
            // " " + name + ": ".
            String commentHint = getResources().getString(R.string.user_do_reply_hint) + (ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) ? " " : "") + userName + ": ";
            contentEditText.setHint(commentHint);
        }
        setSubmitEnabled(false);
        // fromUser is ignored, so every rating change updates the label and records a click
        // statistic.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (ratingText != null) {
                    ratingText.setText(scoreLabels[(int) rating]);
                }
                ClickStatistics.track(CommentActivity.this, "SJXQ-PL-004", "书籍详情-我要评论-评分");
                SensorsDataAutoTrackHelper.trackViewOnClick(ratingBar);
            }
        });
    }

    /**
     * Text longer than 1000 characters after trimming is rejected. Otherwise the waiting indicator
     * is shown once and one of two asynchronous requests starts. The edit box is re-enabled as
     * soon as the call returns, not when the response arrives, so it stays disabled only while the
     * request is built and sent off.
     */
    private void submitComment() {
        if (contentEditText.getText().toString().trim().length() > 1000) {
            ToastUtil.showToast(R.string.comment_content_max_hint, 17, 0);
            return;
        }
        findViewById(R.id.editText_content).setEnabled(false);
        if (!isWaiting()) {
            showWaiting(false, 1, true);
        }

        // An empty url means the activity was opened with book and comment extras, which
        // submitByUrl turns into a command request; a non-empty url selects the form upload.
        if (StringUtil.isEmpty(url)) {
            submitByUrl();
        } else {
            submitByForm();
        }
        findViewById(R.id.editText_content).setEnabled(true);
    }

    /**
     * An empty box finishes the activity at once. With text present, the keyboard is hidden and
     * dialog 0 is shown, whose confirm button finishes. A failure to hide the keyboard is only
     * logged, so the dialog still appears.
     */
    private void confirmExit() {
        EditText contentEd = (EditText) findViewById(R.id.editText_content);
        String content = contentEd.getText().toString();
        if (!StringUtil.isEmpty(content)) {
            try {
                AppUtil.hideSoftInput(contentEd);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            showDialog(0);
        } else {
            finish();
        }
    }

    /**
     * Runs on the main thread through WeakHandler. MSG_SUCCESS returns RESULT_OK to the
     * startActivityForResult caller and closes. MSG_FAILED toasts msg.obj, or the generic text
     * when obj is null or empty. Other codes are ignored.
     */
    private void handleResultMessage(Message msg) {
        hideWaiting();
        switch (msg.what) {
            case MSG_SUCCESS:
                setResult(RESULT_OK);
                finish();
                break;
            case MSG_FAILED:
                String msgInfo = null;
                if (msg.obj != null) {
                    msgInfo = (String) msg.obj;
                }
                if (TextUtils.isEmpty(msgInfo)) {
                    ToastUtil.showToast(R.string.comment_failed, 17, 0);
                } else {
                    ToastUtil.showText(msgInfo, 17, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 组装待发送的服务器数据
     */
    private byte[] buildCommentBody() {
        String comment = contentEditText.getText().toString();
        // A commentid parameter in the form url makes this a reply. replyItem then receives the
        // session user's name (empty without a session), the untrimmed text, the reply target and
        // a readuserdo link built from the url. It becomes the only item of portalForm.
        HashMap<String, String> params = NetWriter.splitParameters(url);
        if (params.containsKey("commentid")) {
            replyItem.commentID = params.get("commentid");
            String userName = "";
            if (SessionManager.getUserInfo() != null) {
                userName = SessionManager.getUserInfo().getUserName();
            }
            replyItem.userName = userName;
            replyItem.content = comment;
            replyItem.toName = this.userName;
            replyItem.replyHref = "ndaction:readuserdo(" + url + ",12)";
            portalForm.dataItemList = new ArrayList<>();
            portalForm.dataItemList.add(replyItem);
        }
        // If building the body throws, the error is logged and null is returned, and submitByForm
        // passes that null on as the request body.
        byte[] data = null;
        try {
            // The untrimmed text goes under the content key. The one-argument URLEncoder.encode
            // uses the platform default charset, turning spaces into '+' and percent-encoding
            // other unsafe characters.
            data = SyncDataUtil.buildPostData(new SyncDataUtil.ContentParam("content", URLEncoder.encode(comment)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null for an empty url. Otherwise it appends the whole-star score and, for replies,
     * toName, then normalises the result through UrlUtil.formatUrl; for example, a rating of 4.5
     * is sent as score 4.
     */
    private String buildFormUrl() {
        String formUrl = null;
        if (!StringUtil.isEmpty(url)) {
            StringBuffer newUrl = new StringBuffer(url);
            NetWriter.append(newUrl, "score", (int) ratingBar.getRating());
            if (!TextUtils.isEmpty("")) {
                NetWriter.append(newUrl, "title", "");
            }

            if (!StringUtil.isEmpty(userName)) {
                NetWriter.append(newUrl, "toName", userName);
            }
            formUrl = UrlUtil.formatUrl(newUrl.toString());
        }
        return formUrl;
    }

    /**
     * Called whenever the keyboard hides. It clears the request flag, restores the emoji icon and
     * hides the panel content.
     */
    private void resetSmileyPanel() {
        smileyShown = false;
        smileyToggle.setImageResource(R.drawable.smiley_tip_normal);
        smileyView.setShow(false);
    }

    /**
     * 固定书籍评论
     */
    private void submitByUrl() {
        // 30004 when a comment id was passed in, 30001 otherwise; the same number goes to
        // writer.url and to loadAsyncWithCache.
        int command = StringUtil.isEmpty(commentId) ? 30001 : 30004;
        // Unlike the form body, this text is trimmed before sending.
        String comment = contentEditText.getText().toString().trim();

        NetWriter writer = new NetWriter();
        writer.append("resType", resType);
        writer.append("BookId", bookId);
        // The boolean is sent as 1 or 0.
        writer.append("IsParagraph", isParagraph ? 1 : 0);
        if (!StringUtil.isEmpty(commentId)) {
            writer.append("CommentId", commentId);
        }
        writer.append("Score", (int) ratingBar.getRating());
        if (!TextUtils.isEmpty(userName)) {
            writer.append("toName", userName);
        }
        writer.append("Content", comment);

        String url = writer.url(command);
        showWaiting(0);
        loader.loadAsyncWithCache(RefreshType.ACT, command, url, ProtocolData.Response_7001.class, null, null, responseCallback, true);
    }

    /**
     * 上传用户提交的表单
     */
    private void submitByForm() {
        // The url and body are built from the current rating and text at submit time.
        // buildCommentBody also fills replyItem, which responseCallback reads later.
        String url = buildFormUrl();
        byte[] body = buildCommentBody();
        showWaiting(0);
        loader.loadAsyncFromBytes(RefreshType.ACT, 7001, url, ProtocolData.Response_7001.class, null, null, responseCallback, body);
    }

    /**
     * A disabled submit button is drawn at half opacity and also refuses clicks.
     */
    private void setSubmitEnabled(boolean enabled) {

        submitView.setAlpha(enabled ? 1.0f : 0.5f);
        submitView.setEnabled(enabled);
    }

    /**
     * Empty user name and comment id are not put into the intent, and no url is set, so the editor
     * submits through command 30001.
     */
    public static final void start(Activity host, String bookId) {
        launch(host, bookId, "", "", false);
    }

    /**
     * Shows the panel and switches the toggle to the keyboard icon, the reverse of
     * resetSmileyPanel.
     */
    private void showSmileyPanel() {
        smileyView.setVisibility(View.VISIBLE);
        smileyToggle.setImageResource(R.drawable.smiley_key_normal);
        smileyView.setShow(true);
    }

    /**
     * Starts with request code 0, so the RESULT_OK from handleResultMessage reaches the host's
     * onActivityResult. No url or resType extra is set, so submission takes the command path with
     * resType -1.
     */
    public static final void launch(Activity host, String bookId, String userName, String commentId, boolean isParagraph) {
        Intent intent = new Intent(host, CommentActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        if (!StringUtil.isEmpty(userName))
            intent.putExtra(EXTRA_USER_NAME, userName);
        if (!StringUtil.isEmpty(commentId))
            intent.putExtra(EXTRA_COMMENT_ID, commentId);
        intent.putExtra(EXTRA_IS_PARAGRAPH, isParagraph);
        host.startActivityForResult(intent, 0);
    }

    /**
     * Expanding makes both the panel and the edit box fill their parent, and collapsing lets them
     * wrap their content. The layout params are changed in place, which is why requestLayout
     * follows.
     */
    private void setEditPanelExpanded(boolean expanded) {
        editPanel.getLayoutParams().height = (expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        contentEditText.getLayoutParams().height = (expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        contentEditText.requestLayout();
    }

    @Override
    protected void enterAnimation() {
        this.overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    protected void exitAnimation() {
        this.overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    /**
     * Every exit path, including the dialog and a successful submit, hides the keyboard first. A
     * failure there is logged, and finishing still proceeds.
     */
    @Override
    public void finish() {
        try {
            AppUtil.hideSoftInput(contentEditText);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.finish();
    }

    /**
     * Works like confirmExit: with text present it shows the confirmation dialog and returns
     * false, and with an empty box it returns true.
     */
    @Override
    public boolean isNeedExcuteFlingExit() {
        String str = contentEditText.getText().toString();
        if (!StringUtil.isEmpty(str)) {
            try {
                AppUtil.hideSoftInput(contentEditText);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            showDialog(0);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RealNameChecker.onActivityResult(this, requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                reportTrackPositionRelative(100);

                AnalyticsSdk.getInstance().onEvent(this, "do_comment", null);
                Analytics.logEvent(this, "20014", "文本阅读_评论入口_评论功能(评论完成按钮)");
                ClickStatistics.track(CommentActivity.this, "SJXQ-PL-003", "书籍详情-我要评论-发送");
                // Connectivity is checked first, then real-name verification. When the user is not
                // verified, submitComment runs only from onRealNameVerified, and cancelling does
                // nothing.
                if (DownloadManager.isNetworkAvailable()) {
                    if (!RealNameChecker.isVerified()) {
                        RealNameChecker.checkRealName(this, new RealNameChecker.RealNameCallback() {

                            @Override
                            public void onRealNameVerified() {
                                submitComment();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        submitComment();
                    }
                } else {
                    ToastUtil.showToast(R.string.common_message_netConnectFail, 17, 0);
                }
                break;
            case R.id.empty_area:
            case R.id.navigationBar:
                confirmExit();
                break;
            case R.id.expand:
                // The expand button's selected state also serves as the expanded flag, so each tap
                // toggles both.
                expandView.setSelected(!expandView.isSelected());
                setEditPanelExpanded(expandView.isSelected());
                break;
            case R.id.chat_img_type_selected:
                // Taps that come within CLICK_INTERVAL of the previous accepted tap are ignored.
                if (!AppUtil.isClickAllowed(v.hashCode(), CLICK_INTERVAL)) {
                    break;
                }
                if (smileyView.isShowing()) {
                    smileyView.setShow(false);
                    smileyShown = false;
                    // Closing the panel gives input back to the keyboard.
                    contentEditText.requestFocus();
                    AppUtil.showSoftInput(contentEditText);
                } else {
                    // The keyboard is hidden first, and onKeyboardHidden resets the panel. The 500
                    // ms delay is meant to let that reset run before the panel is shown, so the
                    // panel is not hidden again.
                    smileyView.postDelayed(showSmileyTask, 500);
                    smileyShown = true;
                    AppUtil.hideSoftInput(contentEditText);
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment);

        // Verification is also requested on open. Cancelling it goes through confirmExit, which
        // closes the screen, or asks for confirmation if text has been typed.
        if (!RealNameChecker.isVerified()) {
            RealNameChecker.checkRealName(this, new RealNameChecker.RealNameCallback() {

                @Override
                public void onRealNameVerified() {
                }

                @Override
                public void onCancel() {
                    confirmExit();
                }
            });
        }
        loader = new DataRequestManager();
        // Both keyboard helpers are released in onDestroy.
        keyboardWorkaround = AndroidBug5497Workaround.assistActivity(this);
        keyboardListener = new SoftKeyboardWatcher(this);
        keyboardListener.setListener(new SoftKeyboardWatcher.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShown() {
                // The panel reopens only if the user had asked for it; after that, the panel area
                // is shown only while the edit box has focus.
                if (smileyShown) {
                    showSmileyPanel();
                }
                smileyView.setVisibility(contentEditText.hasFocus() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                resetSmileyPanel();
            }
        });

        // initData runs before initView because the reply hint in initView needs userName.
        initData();
        initView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The dialog asks whether to discard the typed text. The first button does nothing extra,
        // and the second dismisses the dialog and finishes. The id is ignored, so every id gets
        // this dialog.
        final ConfirmDialog dialog = new ConfirmDialog(
                this,
                R.string.hite_humoral,
                R.string.comment_content_back,
                R.string.cancel,
                R.string.common_btn_confirm
        );
        dialog.setOnButtonClickListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void doButton1() {
            }

            @Override
            public void doButton2() {
                dialog.dismiss();
                finish();
            }
        });
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (smileyView != null) {
            smileyView.removeCallbacks(showSmileyTask);
        }
        if (keyboardWorkaround != null) {
            keyboardWorkaround.clear();
        }
        if (keyboardListener != null) {
            keyboardListener.unregister();
        }

        super.onDestroy();

        // Messages are removed after super.onDestroy, so a MSG_SUCCESS still waiting out its 800
        // ms delay is discarded instead of delivered.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through confirmExit, so typed text is not dropped
        // without a prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
