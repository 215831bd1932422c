/*
 * Shows the end-of-book recommendation screen. The static loadAndStart first fetches response
 * 40026 for a book key. It then either routes straight into the first returned book, when
 * isChangeBook is positive, or starts this activity with the book key, store flag and cache file
 * path as extras. onCreate reads those extras, gives the store flag to the presenter, builds every
 * view in initView, and only then asks the presenter to load data. The presenter updates the
 * screen through the view methods, and clicks go back to it through executeAction,
 * changeRecommend, shareRecommend and the navigation calls. The response field is shared state:
 * every click handler that reports analytics sends its style, or 0 while no response is bound.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.Analytics2;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.bookread.text.textpanel.EndTextPanel;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.ClickStatistics;
import com.tormelin.mainutil.ReadLanguageConverter;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.util.ArrayList;

/**
 * Serves as the view side of the end-recommend contract and as the click listener for the
 * change-batch button and the read-now button; createPresenter supplies an EndRecommendPresenter.
 */
public class EndRecommenActivity extends BaseMvpActivity<EndRecommenContract.EndRecommenPresenter> implements EndRecommenContract.EndRecommenView, View.OnClickListener {


    /**
     * Extra keys written by loadAndStart and read back in onCreate; a missing book key leaves
     * bookKey null and a missing store flag reads as false.
     */
    public static final String EXTRA_BOOK_KEY = "book_key";
    public static final String EXTRA_IS_STORE = "is_store";
    public static final String EXTRA_CACHE_FILE_PATH = "cache_file_path";

    private View layoutRecommendContainer, endToStore, layoutRecommendNew;

    private ImageView endAdImg;

    private TextView styleName;


    private View presentButton;

    private View commentButton;

    private ExpandableHeightListView recommendBooks;

    private EndRecommendBookAdapter listAdapter;

    private TextView endingDesc;

    private View toBookshelf;

    private View toBookstore;

    /**
     * Filled from the intent in onCreate and used as the single format argument when action tags
     * are turned into URLs.
     */
    private String bookKey = "";

    private RelativeLayout panelText;

    private View panelTextDivider;

    private TextView tvReadNow;

    private EndTextPanel textPanel;

    private EndRecommendGridAdapter gridAdapter;

    private ExpandableHeightGridView recommendGridBooks;

    /**
     * Last value given to bindResponse; it stays null until then, and every analytics call reports
     * style 0 while it is null.
     */
    private ProtocolData.Response_40026 response;

    private View recommendChange;

    private View shareTip;

    private View rlEndAdImg;

    /**
     * Read once in onCreate before initView; it decides the share button, the new-recommend layout
     * and whether the end tip shows.
     */
    private boolean isStore;

    private View endTip;


    /**
     * 点击监听器，观察者模式
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped when AppUtil.isClickAllowed, keyed on this view's hash with
            // 1000, returns false.
            if (!AppUtil.isClickAllowed(v.hashCode(),1000)) return;
            // Comment and present both go through performViewAction after recording their own
            // analytics; any other view using this listener has its tag trimmed before bookKey is
            // substituted into it.
            int id = v.getId();
            if (id == R.id.comment) {
                Analytics.recordEvent(50120000L);
                ClickStatistics.record(v.getContext(), "YD-MYT-004", "阅读-末页推-我来说说");
                performViewAction(v);
            } else if (id == R.id.present) {
                Analytics.recordEvent(50130000L);
                ClickStatistics.record(v.getContext(), "YD-MYT-003", "阅读-末页推-打赏作者");
                performViewAction(v);
            } else {
                if (v.getTag() != null) {
                    // The tag must be a String or the cast throws; a tag with one %s gets the book
                    // key there, and a tag with no format specifier comes out unchanged because
                    // String.format ignores extra arguments.
                    String url = String.format(((String) v.getTag()).trim(), bookKey);
                    getPresenter().executeAction(url);
                }
            }
        }
    };

    /**
     * 广告，点击事件
     */
    View.OnClickListener adClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only tags holding ad info act, and showAd is what stores that ad on endAdImg; an
            // empty jumpUrl makes the tap do nothing.
            if (v.getTag() != null && v.getTag() instanceof ProtocolData.Response_40026_AdInfo) {
                ProtocolData.Response_40026_AdInfo info = (ProtocolData.Response_40026_AdInfo) v.getTag();
                if (!TextUtils.isEmpty(info.jumpUrl)) {
                    openUrl(info.jumpUrl);
                }
            }
        }
    };

    /**
     * Shared by list rows, grid cells and the read-now button: records the click with the book id
     * and current style, then hands the book's readOnlineHref to executeNdAction.
     */
    private void openBook(ProtocolData.Response_40026_BookInfo bookInfo) {
        ClickStatistics.record(this, "YD-MYT-001", "阅读-末页推-推荐书籍点击");
        Analytics2.track("Click", String.valueOf(bookInfo.bookId), "90020000", String.valueOf(response == null ? 0 : response.style));
        executeNdAction(bookInfo.readOnlineHref);
    }

    /**
     * 初始化View点击事件
     */
    private void initView() {
        endingDesc = (TextView) findViewById(R.id.ending_desc);
        endTip = findViewById(R.id.end_tip);
        NavigationBar bar = (NavigationBar) findViewById(R.id.navigationBar);
        // The top padding from SmartBarUtils is applied only when no skin is active.
        if (!SkinManager.getInstance().isSkinWork()) {
            bar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(this), 0, 0);
        }
        // The share button exists only in store mode with sharing available; tapping it hides the
        // share tip for the rest of this screen before the presenter shares.
        if (isStore && ShareAuthUtil.isAvailable(this)) {
            bar.setUpRightViewBg(getResources().getDrawable(R.drawable.share_icon_unsel));
            bar.setBarOpaque(0, false);
            bar.setUpRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareTip != null) {
                        shareTip.setVisibility(View.GONE);
                    }
                    Analytics.recordEvent(50140000L);
                    ClickStatistics.record(v.getContext(), "YD-MYT-002", "阅读-末页推-推荐给朋友");
                    getPresenter().shareRecommend();
                }
            });
        }

        endAdImg = (ImageView) findViewById(R.id.end_ad_img);
        rlEndAdImg = findViewById(R.id.rl_end_ad_img);
        recommendChange = findViewById(R.id.recommend_change);
        // This activity's own onClick tells recommend_change and tv_readnow apart by view id.
        recommendChange.setOnClickListener(this);
        recommendBooks = (ExpandableHeightListView) findViewById(R.id.recommend_books);
        recommendBooks.setExpanded(true);
        recommendBooks.setTouchable(true);
        Drawable drawable = DrawableFactory.createDivider(this, Color.parseColor("#e5e5e5"), 0);
        recommendBooks.setDivider(drawable);
        listAdapter = new EndRecommendBookAdapter(this);
        listAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list adapter stores each row's book under the style_click_wrap_data tag key;
                // a row without it is ignored.
                ProtocolData.Response_40026_BookInfo bookInfo = (ProtocolData.Response_40026_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (bookInfo != null) {
                    openBook(bookInfo);
                }
            }
        });
        recommendBooks.setAdapter(listAdapter);

        recommendGridBooks = (ExpandableHeightGridView) findViewById(R.id.recommend_grid_books);
        recommendGridBooks.setExpanded(true);
        recommendGridBooks.setTouchable(true);
        gridAdapter = new EndRecommendGridAdapter(this);
        recommendGridBooks.setAdapter(gridAdapter);
        recommendGridBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid reads the book straight from the adapter position instead of a view
                // tag.
                ProtocolData.Response_40026_BookInfo bookInfo = (ProtocolData.Response_40026_BookInfo) parent.getItemAtPosition(position);
                if (bookInfo != null) {
                    openBook(bookInfo);
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sizes scale with screen width against a reference of 367, multiplying before dividing so
        // integer division truncates only once: at 1080 px wide, spacing is 18*1080/367 = 52, item
        // width 97*1080/367 = 285 and item height 130*1080/367 = 382.
        int horizontalSpacing = 18 * metrics.widthPixels / 367;
        recommendGridBooks.setHorizontalSpacing(horizontalSpacing);
        int itemWidth = 97 * metrics.widthPixels / 367;

        int itemHeight = 130 * metrics.widthPixels / 367;
        gridAdapter.setItemSize(itemWidth, itemHeight);



        layoutRecommendNew = findViewById(R.id.layout_recommend_new);
        // Store mode shows the new-recommend layout and hides the end tip; otherwise the reverse.
        layoutRecommendNew.setVisibility(isStore ? View.VISIBLE : View.GONE);
        endTip.setVisibility(isStore ? View.GONE : View.VISIBLE);

        toBookshelf = findViewById(R.id.to_bookshelf);
        Drawable bookshelfDraw = DrawableFactory.createRoundRect(this, Color.parseColor("#3399ff"), 0, 0, AppUtil.dpToPxFrame(3.0F));
        ViewCompat.setBackground(findViewById(R.id.panel_to_bookshelf), bookshelfDraw);
        toBookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.recordEvent(50150000L);
                getPresenter().goToBookshelf();
            }
        });
        toBookstore = findViewById(R.id.to_bookstore);
        Drawable bookstoreDraw = DrawableFactory.createRoundRect(this, 0, Color.parseColor("#3399ff"), AppUtil.dpToPxFrame(1.0F), AppUtil.dpToPxFrame(3.0F));
        ViewCompat.setBackground(findViewById(R.id.panel_to_bookstore), bookstoreDraw);
        toBookstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.recordEvent(50160000L);
                getPresenter().goToBookStore();
            }
        });

        bar.setTitle(getResources().getString(R.string.show_end_title));

        shareTip = findViewById(R.id.share_tip);

        styleName = (TextView) findViewById(R.id.style_name);


        presentButton = findViewById(R.id.present);

        commentButton = findViewById(R.id.comment);

        commentButton = findViewById(R.id.comment);

        // Hidden here when sharing is unavailable; bindResponse also checks availability before it
        // ever shows the tip.
        if (!ShareAuthUtil.isAvailable(this)) {
            shareTip.setVisibility(View.GONE);
        }


        // Both buttons only produce an action once bindResponse has put the response's action
        // strings into their tags; before that the tag is null and the tap does nothing.
        presentButton.setOnClickListener(actionClickListener);
        commentButton.setOnClickListener(actionClickListener);


        endToStore = findViewById(R.id.end_to_store);


        layoutRecommendContainer = findViewById(R.id.layout_recommend_container);
        tvReadNow = (TextView) findViewById(R.id.tv_readnow);
        tvReadNow.setOnClickListener(this);
        panelText = (RelativeLayout) findViewById(R.id.panel_text);
        panelTextDivider = findViewById(R.id.panel_text_divider);
        // The chapter text panel is built in code, pinned to the top of panelText, and its text
        // size is the stored size level plus 12.
        textPanel = new EndTextPanel(this);
        textPanel.setPadding(5, 20, 5, 0);
        textPanel.initSettings();
        textPanel.applyColor();
        textPanel.setTextsize(AppSettings.getInstance().getTextSizeLevel() + 12);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelText.addView(textPanel, layoutParams);

        // On each scroll, the read-now button appears only after the scroll position passes half a
        // screen above the text panel's top, and only if the panel has paragraphs; its alpha then
        // grows with the distance past that point.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    // For example, with panelText top at 2000 and a scroll view 1000 high, offsetY
                    // is 1500; at scrollY 1750 the alpha is (1750 - 1500) / 1000 = 0.25, clamped
                    // to the range 0 to 1.
                    float offsetY = panelText.getTop() - scrollView.getHeight() / 2;
                    int scrollY = scrollView.getScrollY();
                    boolean isJump = scrollY > offsetY;

                    if (tvReadNow != null) {
                        if (isJump && textPanel != null && textPanel.hasParagraphs()) {
                            tvReadNow.setVisibility(View.VISIBLE);
                            float transparent = Math.max(0, Math.min(1, (scrollY - offsetY) / scrollView.getHeight()));
                            // Once the panel's bottom is within the visible area the button is
                            // fully opaque, whatever the distance.
                            if ((scrollY + scrollView.getHeight()) >= panelText.getBottom()) {
                                transparent = 1;
                            }
                            tvReadNow.setAlpha(transparent);
                        } else {
                            tvReadNow.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Failures in this layout read are only printed, so the scroll itself goes on.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Unlike the generic branch of actionClickListener, the tag is not trimmed before bookKey is
     * substituted.
     */
    private void performViewAction(View v) {
        if (v.getTag() != null) {
            String url = String.format((String) v.getTag(), bookKey);
            getPresenter().executeAction(url);
        }
    }

    /**
     * Posting to the grid defers tracking to a later turn of the main thread, after the current
     * bind returns; the grid and the list are both tracked with the same event id.
     */
    private void reportExposure() {
        if(recommendGridBooks != null){
            recommendGridBooks.post(new Runnable() {
                @Override
                public void run() {
                    ExposureTracker.track(recommendGridBooks, AnalyticsEvent.create(50170000L, ""));
                    ExposureTracker.track(recommendBooks, AnalyticsEvent.create(50170000L, ""));
                }
            });
        }
    }

    /**
     * Builds the 40026 request with BookId, works out the cache path from the same type, options
     * and params the load uses, and loads asynchronously; nothing opens until the listener gets a
     * successful result.
     */
    public static void loadAndStart(final Activity activity, final String bookKey, final boolean isStore, final int requestCode) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookKey);
        String url = netWriter.url(40026);
        DataRequestManager manager = new DataRequestManager();
        ContentValues param = new ContentValues();
        LoadOptions options = new LoadOptions(66);
        // This path travels to the activity as an extra so the presenter can load from the same
        // cache file.
        final String cacheFilePath = manager.getCacheFilePath(RefreshType.ACT, 40026, options, param, ProtocolData.Response_40026.class);
        DataListener<ProtocolData.Response_40026> dataListener = new DataListener<ProtocolData.Response_40026>() {

            @Override
            public void onPulled(int operateType, ProtocolData.Response_40026 resultObj, LoadOptions options) {

                // Any non-success state opens nothing; load errors show a toast with the error
                // code, and exceptions go to DataListenerHelper.
                if (BaseNdData.RESULT_SUCCSSED == resultObj.resultState) {
                    // A positive isChangeBook skips this screen and routes to the first book's
                    // read href; an empty book list then opens nothing.
                    if (resultObj.isChangeBook > 0) {
                        if (resultObj.books != null && resultObj.books.size() > 0) {
                            ActionRouter.getInstance().route(activity, resultObj.books.get(0).readOnlineHref);
                        }
                    } else {
                        Intent intent = new Intent(activity, EndRecommenActivity.class);
                        intent.putExtra(EXTRA_BOOK_KEY, bookKey);
                        intent.putExtra(EXTRA_IS_STORE, isStore);
                        intent.putExtra(EXTRA_CACHE_FILE_PATH, cacheFilePath);
                        // The caller's request code comes back with the result when this screen
                        // finishes.
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }

            @Override
            public void onError(int operateType, int errorCode, LoadOptions options) {
                ToastUtil.showToast(errorCode);
            }

            @Override
            public void onException(int operateType, int errorCode, LoadOptions options, Throwable tr) {
                DataListenerHelper.dispatchException(this, operateType, errorCode, options, tr);
            }
        };
        manager.loadAsyncWithCache(RefreshType.ACT, 40026, url, ProtocolData.Response_40026.class, options, cacheFilePath, dataListener, true);
    }

    /**
     * Stores the response and configures the screen from it. Style 0 or below shows the grid with
     * the haslook title; style 1 shows the list with the category title; style 2 shows the list
     * plus the chapter text panel and its divider. A null response skips all of this but still
     * shows the container when the presenter has data, and still reports exposure.
     */
    @Override
    public void bindResponse(ProtocolData.Response_40026 response) {
        this.response = response;
        if (response != null) {
            // When either boolean resource is set, the present button takes the reward action;
            // otherwise it takes the gift action.
            boolean isRewardOrder = ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean(R.bool.is_stories_product);
            presentButton.setTag(isRewardOrder ? response.rewardAction : response.giftAction);
            commentButton.setTag(response.commentAction);
            // When the tip is shown, disableShareTip is called right away.
            if (response.firstShare && AppUtil.isShareTipShown() && ShareAuthUtil.isAvailable(this)) {
                findViewById(R.id.share_tip).setVisibility(View.VISIBLE);
                AppUtil.disableShareTip();
            } else {
                findViewById(R.id.share_tip).setVisibility(View.GONE);
            }
            showBooks(response.books);
            recommendGridBooks.setVisibility(response.style < 1 ? View.VISIBLE : View.GONE);
            recommendBooks.setVisibility(response.style >= 1 ? View.VISIBLE : View.GONE);
            styleName.setText(response.style < 1 ? R.string.show_end_haslook : R.string.book_in_category);
            panelText.setVisibility(response.style == 2 ? View.VISIBLE : View.GONE);
            panelTextDivider.setVisibility(response.style == 2 ? View.VISIBLE : View.GONE);
        }
        // The container is only made visible here; hideRecommend sets it INVISIBLE.
        if (!getPresenter().isEmpty()) {
            layoutRecommendContainer.setVisibility(View.VISIBLE);
        }
        reportExposure();
    }

    @Override
    public void setParagraphs(ArrayList<String> paragraphs) {
        // Feeds the paragraphs to the text panel and sets its height to the measured content
        // height for panelText's current width, which is 0 if panelText has not been laid out yet.
        if (textPanel != null) {
            textPanel.setParagraphData(paragraphs);
            textPanel.invalidate();
            int height = textPanel.measureContentHeight(panelText.getWidth());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textPanel.getLayoutParams();
            layoutParams.height = height;
            textPanel.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showEndingDesc(String desc) {
        if (endingDesc == null) {
            return;
        }
        if (!TextUtils.isEmpty(desc)) {
            endingDesc.setText(desc);
        } else {
            endingDesc.setText(R.string.show_end_tip);
        }
    }


    @Override
    protected EndRecommenContract.EndRecommenPresenter createPresenter() {
        return new EndRecommendPresenter(this);
    }

    @Override
    public void showMessage2(String message) {
    }

    @Override
    public void goToBookshelf() {
        // Uses a fixed key with isClickAllowed because no view is at hand; then it records
        // analytics and click stats and opens the bookshelf.
        if (!AppUtil.isClickAllowed(-1656198828,1000)) return;
        Analytics2.track("Click", "20000000", "90020200", String.valueOf(response == null ? 0 : response.style));
        ClickStatistics.record(this, "YD-MYT-006", "阅读-末页推-返回书架");
        ActivityUtil.openBookshelf(this);
    }

    @Override
    public void openNdAction(String text) {
        // Dispatches from the parent activity when there is one, otherwise from mContext cast to
        // Activity.
        Activity activity = getParent();
        if (activity == null) {
            activity = (Activity) mContext;
        }
        NdActionDispatcher.dispatch(activity, text, "", null, null);
    }


    @Override
    public void hideRecommend() {
        // INVISIBLE keeps the container's space in the layout, unlike GONE; the share tip is
        // hidden with it.
        layoutRecommendContainer.setVisibility(View.INVISIBLE);
        shareTip.setVisibility(View.GONE);
    }

    @Override
    public void showAd(ProtocolData.Response_40026_AdInfo adInfo) {
        final ViewGroup adsWrapper = (ViewGroup) findViewById(R.id.ads_wrapper);
        final View adView = adsWrapper.findViewById(R.id.rl_end_ad_img);
        // An empty image URL shows nothing and leaves endAdImg without a tag or a click listener.
        if (!TextUtils.isEmpty(adInfo.imgUrl)) {
            DrawablePulloverHolder.getPullover().pullDrawable(this, adInfo.imgUrl,
                    R.drawable.about_logo, 0, 0,
                    new IDrawablePullover.DisplayCallbackAdapter() {

                        @Override
                        public void onBitmapLoaded(int id, Bitmap bm, String url) {
                            if (bm != null) {
                                int width = bm.getWidth();
                                int height = bm.getHeight();
                                // For example, with a 1080 px wide display, 30 dp at 90 px and a
                                // 600 by 200 bitmap, the height is (1080 - 90) / 600 * 200 = 330
                                // px.
                                int[] displaySize = AppUtil.getDisplaySize();
                                //设置控件高度 ,图片实际高度 * (手机屏幕宽度减去30dp边距)/(图片实际宽度)
                                int ivHeight = (int) ((float) (displaySize[0] - AppUtil.dpToPxFrame(30.0F)) / width * height);
                                RelativeLayout.LayoutParams endAdImgLp = null;
                                // Sizing and visibility change only after a bitmap arrives, so a
                                // failed load leaves the ad wrapper's visibility as it was.
                                if (endAdImg == null) {
                                    return;
                                }
                                endAdImgLp = (RelativeLayout.LayoutParams) endAdImg.getLayoutParams();
                                endAdImgLp.height = ivHeight;
                                endAdImg.setLayoutParams(endAdImgLp);
                                endAdImg.requestLayout();
                                endAdImg.setImageBitmap(bm);
                                findViewById(R.id.rl_end_ad_img).setVisibility(View.VISIBLE);
                                adView.setVisibility(View.VISIBLE);
                                adsWrapper.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
            // The tag and click listener are set at once, before the bitmap arrives, so
            // adClickListener can open the ad's jumpUrl.
            endAdImg.setTag(adInfo);
            endAdImg.setOnClickListener(adClickListener);
        }
    }

    public void openUrl(String text) {
        // Trimmed text that starts with ndaction: is run by NdActionDispatcher; anything else
        // opens in ShowInfoBrowserActivity under the code_visit_url extra.
        text = text.trim();
        if (text.indexOf("ndaction:") == 0) {
            NdActionDispatcher.create((Activity) mContext).execute(null, text, null, null, true);
        } else {
            Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
            intent.putExtra("code_visit_url", text);
            startActivity(intent);
        }
    }

    @Override
    public void goToBookStore() {
        // Same guard pattern as goToBookshelf, with its own fixed key and the bookstore click ids.
        if (!AppUtil.isClickAllowed(-1655831541,1000)) return;
        ClickStatistics.record(this, "YD-MYT-005", "阅读-末页推-逛逛书城");
        Analytics2.track("Click", "30000000", "90020300", String.valueOf(response == null ? 0 : response.style));
        ActivityUtil.openBookStore(this);
    }

    @Override
    public void setStoreState(boolean store) {

    }

    @Override
    public void onClick(View v) {
        // recommend_change asks the presenter for another batch; tv_readnow opens the book that
        // showBooks put in its tag, if there is one.
        if (!AppUtil.isClickAllowed(v.hashCode(),1000)) return;
        int id = v.getId();
        if (id == R.id.recommend_change) {
            Analytics.recordEvent(50180000L);
            getPresenter().changeRecommend();
        } else if (id == R.id.tv_readnow) {
            if (v.getTag() instanceof ProtocolData.Response_40026_BookInfo) {
                openBook((ProtocolData.Response_40026_BookInfo) v.getTag());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStoreMode runs before initView and loadData so the presenter knows the mode first;
        // initView must come before loadData because every view callback uses fields that initView
        // sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbrowser_recommend);
        bookKey = getIntent().getStringExtra(EXTRA_BOOK_KEY);
        String cacheFilePath = getIntent().getStringExtra(EXTRA_CACHE_FILE_PATH);
        isStore = getIntent().getBooleanExtra(EXTRA_IS_STORE, false);
        getPresenter().setStoreMode(isStore);
        initView();
        getPresenter().loadData(bookKey, cacheFilePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes this screen instead of opening a menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onFlingExitExcute() {
        return true;
    }

    @Override
    public void showBooks(ArrayList<ProtocolData.Response_40026_BookInfo> books) {

        // Only a non-empty list changes anything: the first book drives the chapter title and the
        // read-now tag, and the whole list goes to both adapters.
        if (books != null && books.size() > 0) {
            ProtocolData.Response_40026_BookInfo info = books.get(0);
            try {
                String chapterText = info.chapterName;
                // Names longer than four characters lose their first four, so a 10-character name
                // keeps its last 6; shorter names are kept whole.
                if (chapterText.length() > 4) {
                    chapterText = chapterText.substring(4);
                }
                // The panel shows only when both the cut chapter name and firstChapterUrl are
                // non-empty; an exception here is logged and leaves the panel as it was.
                boolean bookInfoReadable = !StringUtil.isEmpty(chapterText) && !StringUtil.isEmpty(info.firstChapterUrl);
                textPanel.setVisibility(bookInfoReadable ? View.VISIBLE : View.GONE);
                if (bookInfoReadable) {
                    chapterText = ReadLanguageConverter.convertReadText(chapterText);
                    textPanel.setChapterTitle(chapterText);
                }
            } catch (Exception e) {
                LogUtil.logError(e);
            }
            if (tvReadNow != null) {
                tvReadNow.setTag(info);
            }
            listAdapter.setDataArray(books);
            gridAdapter.setDataArray(books);
        }
    }
}
