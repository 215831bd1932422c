/*
 * Base class for browser screens. onCreate reads display flags from the intent extras, then takes
 * the URL, copy flag and session-append flag from saved state when the activity is being
 * recreated, or from the intent otherwise. It logs an analytics event for certain URLs, inflates
 * the subclass layout and only then calls initView. If initView throws, the error is logged and
 * the activity finishes. Subclasses supply the layout and the NdActionHandler.
 */
package com.tormelin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;

import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.zone.ndaction.NdActionHandler;

@SuppressLint("NewApi")
public abstract class BaseBrowserActivity extends BaseActivity {

    public static final int DEFAULT_TYPE_CODE = 4;
    public static final int DEFAULT_DELAY_MS = 1000;

    public static final String EXTRA_VISIT_URL = "code_visit_url";
    public static final String EXTRA_CAN_COPY = "cancopy";
    public static final String EXTRA_STATE_ZONE = "code_state_zone";
    public static final String EXTRA_TEXT_SEARCH = "code_text_search";
    public static final String EXTRA_LAYOUT_TO_REFRESH_ENABLE = "layout_to_refresh_enable";
    public static final String EXTRA_SHOW_USER_INFO = "ShowUserInfo";
    public static final String EXTRA_SLIDE_TO_EXIT = "slide_to_exit";

    // 用于评论
    public static final String POST_QUESTION_ACTION = "NewResComment.ashx?action=postquestion";
    public static final String POST_REWARD_ACTION = "action=postrewardcomment";

    // =============上次浏览记录的 将要浏览的uri=================
    public static final String EXTRA_LAST_URL = "last_url";
    public static final String EXTRA_LAST_BUTTON = "last_button";
    public static final String EXTRA_LAST_SESSION_ID = "last_settion_id";
    public static final String EXTRA_LAST_SELECT_INDEX = "last_select_index";
    public static final String EXTRA_FROM_BOOK_SHOP = "from_book_shop";
    public static final String EXTRA_CODE_WEB_EMBED = "code_web_embed";
    // 来自shop的webview
    public static final String EXTRA_FROM_BOOK_STORE = "from_book_store";
    public static final String EXTRA_FROM_BOOK_SHELF = "from_book_shelf";
    public static final String EXTRA_SEARCH_BOOK = "search_book";

    public static final String EXTRA_APPEND_SESSION_ID = "need_to_append_sessionid";

    protected String visitUrl;
    protected Bundle intentExtras;
    protected boolean needAppendSessionId = true;
    // 当前网页是否嵌入被人
    public boolean isEmbedded = false;
    // 是否来自BookShop
    public boolean isFromBookShop = false;
    public boolean isFromBookShelf = false;

    protected boolean canCopy = false;
    protected boolean slideToExit = true;

    protected boolean layoutRefreshEnable = false;

    @Override
    protected boolean useDynamicResource() {
        return false;
    }

    protected String getVisitUrl() {
        return visitUrl;
    }

    protected abstract @LayoutRes int getLayoutResId();

    public abstract NdActionHandler getNdActionHandler();

    /**
     * Returns false for null or empty input; otherwise it checks only the prefix, so
     * "about:blank#x" also matches.
     */
    protected boolean isAboutBlank(String loadUrl) {
        return !TextUtils.isEmpty(loadUrl) && loadUrl.startsWith("about:blank");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intentExtras = getIntent().getExtras();

        // With no extras both fields keep their defaults: slideToExit true and layoutRefreshEnable
        // false. When extras exist but the key is missing, layoutRefreshEnable becomes true.
        if (intentExtras != null) {
            slideToExit = intentExtras.getBoolean(EXTRA_SLIDE_TO_EXIT, true);
            layoutRefreshEnable = intentExtras.getBoolean(EXTRA_LAYOUT_TO_REFRESH_ENABLE, true);
        }

        // getBooleanExtra returns the false default even when the intent has no extras at all.
        isEmbedded = getIntent().getBooleanExtra(EXTRA_CODE_WEB_EMBED, false);
        isFromBookShop = getIntent().getBooleanExtra(EXTRA_FROM_BOOK_SHOP, false);
        isFromBookShelf = getIntent().getBooleanExtra(EXTRA_FROM_BOOK_SHELF, false);

        if (savedInstanceState != null) {
            // activity被系统杀死后再启动
            visitUrl = savedInstanceState.getString(EXTRA_LAST_URL);
            canCopy = savedInstanceState.getBoolean(EXTRA_CAN_COPY, true);
            needAppendSessionId = savedInstanceState.getBoolean(EXTRA_APPEND_SESSION_ID, true);
        } else {
            visitUrl = getIntent().getStringExtra(EXTRA_VISIT_URL);
            canCopy = getIntent().getBooleanExtra(EXTRA_CAN_COPY, true);
            needAppendSessionId = getIntent().getBooleanExtra(EXTRA_APPEND_SESSION_ID, true);
        }

        // The match ignores case, so a URL containing "ReaderAct" also triggers the event.
        if (visitUrl != null && visitUrl.toLowerCase().contains("readeract")) {// 页面里面包含特殊的参数
            AnalyticsSdk.getInstance().onEvent(this, "party_activity", null);
        }

        // The layout is set before initView so that the views exist when subclasses look them up.
        setContentView(getLayoutResId());

        // Catching Throwable also covers errors thrown during view setup, and in either case the
        // broken screen is closed.
        try {
            initView();
        } catch (Throwable ex) {
            LogUtil.logError(ex);

            finish();
        }
    }

    protected void initView() {

    }

}
