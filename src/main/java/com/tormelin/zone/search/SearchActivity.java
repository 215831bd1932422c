/*
 * Runs a search screen made of a text input, a suggestion ListView fed by SearchAdapter, a panel
 * of hot-word and history tags, and a StyleLayout that shows search results. Every edit of the
 * input goes through SearchTextWatcher into onInputChanged. That call switches which of the three
 * areas is shown and schedules a debounced suggestion request on mainHandler. The reply reaches
 * suggestCallback and is applied only while it still matches the adapter's keyword. Submitting a
 * keyword from the keyboard, a suggestion row or a tag goes through searchFromInput, which saves
 * it to history and pushes a result URL into styleLayout; a filter result from onActivityResult
 * pushes a filtered URL the same way.
 */
package com.tormelin.zone.search;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ScreenUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.CipherHelper;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style3;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style4;
import com.tormelin.netprotocol.ProtocolData.Response_105;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.netprotocol.ProtocolData.TagItem;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.SystemUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.adapter.creator.widget.BaseTagAdapter;
import com.tormelin.zone.adapter.creator.widget.FlowLayout;
import com.tormelin.zone.adapter.creator.widget.TagFlowLayout;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.StorageUtils;

public class SearchActivity extends BaseStyleActivity implements SearchCallback {

    /**
     * Handler message codes: MSG_FINISH ends the activity, and MSG_SUGGEST carries a
     * KeywordMessage whose keyword is handed to requestSuggest.
     */
    private static final int MSG_FINISH = 0x00002710;
    private static final int MSG_SUGGEST = 0x00002711;
    private StyleLayout styleLayout;
    private ListView historyList;
    private View clearButton;
    private TextView rightButton;
    private EditText searchInput;

    private View topBar;

    /**
     * Row height in pixels and the number of rows that fit below the top bar. Both are set in
     * initData, and visibleItemCount is passed to each SearchItems.buildRows call.
     */
    private int itemHeight;
    private int visibleItemCount;
    private ZoneConfigManager styleBuilder;
    private DataRequestManager dataPuller;
    private IDrawablePullover drawablePuller;
    private SearchAdapter searchAdapter;
    private boolean searchEnabled = false;
    /**
     * Read in onCreate. getCurrentKeyword treats a hint equal to either string, ignoring case, as
     * no keyword, so only other hints, such as those pushed through SearchHintManager, can become
     * the searched text.
     */
    private String defaultHint;
    private String specifyHint;
    /**
     * Inside an activity group this view is inflated without setContentView, and the findViewById
     * override searches it instead of the window.
     */
    private ViewGroup rootView;
    private View nestBar;
    private View hotPanel;
    private SearchPanel searchPanel;
    /**
     * Popups currently shown by adapter rows, kept so dispatchTouchEvent can dismiss those touched
     * outside. Because the reference is soft, the collector may clear the list; popupListener then
     * creates a new one on the next add.
     */
    SoftReference<List<SearchAdapter.SearchPopupItem>> visiblePopups;
    /**
     * Created with the activity so onCreate can post to it at once. It serves both the delayed
     * finish and the debounced suggestion requests.
     */
    private Handler mainHandler = new SearchHandler(this);
    /**
     * Hints may arrive off the main thread, so the new hint is posted to the input view, and the
     * field is checked again when the runnable runs. Added in onResume and removed in onPause.
     */
    private SearchHintManager.HintListener loadListener = new SearchHintManager.HintListener() {
        @Override
        public void onHintChanged(final String hint, int flag) {
            if (searchInput != null) {
                searchInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchInput != null) {
                            searchInput.setHint(hint);
                        }
                    }
                });
            }
        }
    };
    private PopupListener popupListener = new PopupListener() {
        @Override
        public void onPopupAdded(SearchAdapter.SearchPopupItem popupItem) {
            // Covers both the first popup and a list the collector has cleared: a fresh list is
            // made holding just this item.
            if (visiblePopups == null || visiblePopups.get() == null) {
                visiblePopups = new SoftReference<>(new ArrayList<SearchAdapter.SearchPopupItem>());
                visiblePopups.get().add(popupItem);
            } else {
                // Duplicates are found by identity, not equals, so the same item reported twice is
                // stored once.
                boolean add = true;
                for (SearchAdapter.SearchPopupItem temp : visiblePopups.get()) {
                    if (temp == popupItem) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    visiblePopups.get().add(popupItem);
                }
            }
        }

        @Override
        public void onPopupRemoved(SearchAdapter.SearchPopupItem popupItem) {
            if (visiblePopups != null && visiblePopups.get() != null) {
                visiblePopups.get().remove(popupItem);
            }
        }
    };

    TextWatcher textWatcher;
    private View.OnClickListener clickTracker = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Handles suggestion replies. A reply is used only when the action and flag are both 5002, the
     * state is success, and the KeywordRequest's stored keyword still equals the adapter's
     * keyword. A reply for "ab" that arrives after the user has typed "abc" is dropped, so a slow
     * reply never replaces newer rows.
     */
    private DataListener<Response_8001> suggestCallback = new DataListener<Response_8001>() {
        @Override
        public void onPulled(int actionType, Response_8001 response, LoadOptions options) {
            if (actionType == 5002 && response != null
                    && response.resultState == BaseNdData.RESULT_SUCCSSED && options != null
                    && options instanceof KeywordRequest && options.flag == 5002) {
                String keyword = ((KeywordRequest) options).getExtra("keyword");
                if (searchAdapter != null && !TextUtils.isEmpty(keyword)
                        && keyword.equals(searchAdapter.getKeyword())) {
                    ArrayList<PortalForm> forms = response.formList;
                    // An empty form list returns here and leaves the adapter showing the local
                    // rows that updateSuggestions set.
                    if (forms == null || forms.isEmpty()) {
                        return;
                    }
                    ArrayList<SearchRow> items = new ArrayList<>();

                    PortalForm style4Form = null;
                    List<PortalItem_Style3> tags = new ArrayList<>();
                    // Null forms and forms of other styles are skipped. For style 4, only the last
                    // such form found is kept. Style-3 forms add each PortalItem_Style3 entry to
                    // tags in order, and entries of other classes are ignored.
                    for (PortalForm form : forms) {
                        if (form == null) {
                            continue;
                        }
                        if (form.style == 4) {
                            style4Form = form;
                            continue;
                        }

                        if (form.style != 3) {
                            continue;
                        }

                        ArrayList<PortalItem_BaseStyle> dataItems = form.dataItemList;
                        if (dataItems == null || dataItems.isEmpty()) {
                            continue;
                        }

                        int size = dataItems.size();
                        for (int i = 0; i < size; i++) {
                            PortalItem_BaseStyle item = dataItems.get(i);
                            if (item instanceof PortalItem_Style3) {
                                tags.add((PortalItem_Style3) item);
                            }
                        }
                    }

                    // items starts empty, so the rows shown are exactly what buildSuggestRows
                    // returns, laid out by buildRows for visibleItemCount rows.
                    List<SearchRow> suggests = SearchItems.buildSuggestRows(null,
                            tags, style4Form,
                            getString(R.string.bookstore_goup));
                    if (suggests != null && !suggests.isEmpty()) {
                        items.addAll(suggests);
                    }

                    searchAdapter.setItems(SearchItems.buildRows(items, visibleItemCount));
                    searchAdapter.notifyDataSetChanged();

                    // Exposure is reported only after the new rows are set, so it counts what the
                    // user now sees.
                    trackListExposure();
                }
            }
        }

        @Override
        public void onError(int actionType, int resultState, LoadOptions loadOptions) {

        }

        @Override
        public void onException(int actionType, int resultState, LoadOptions loadOptions, Throwable exception) {
            // Exceptions go to the shared helper. onError does nothing, so a failed request leaves
            // the current rows in place.
            DataListenerHelper.dispatchException(this, actionType, resultState, loadOptions, exception);
        }
    };

    private StyleLayout.StyleListener styleCallback = new StyleLayout.StyleListener() {

        @Override
        public void onLoaded(Response_8001 response) {
        }

        @Override
        public void onFailed(Response_8001 response) {
        }
    };
    /**
     * Handles clicks inside the result views. The keyboard is hidden first, even when the action
     * turns out to be empty.
     */
    private SuperStyleView.OnStyleClickListener styleClickListener = new SuperStyleView.OnStyleClickListener() {
        @Override
        public void onStyleClick(NdDataConst.FormStyle style, String action, View v, Bundle args) {
            AppUtil.hideKeyboard(searchInput);
            if (TextUtils.isEmpty(action)) return;

            NdActionBase.NdActionUrl url = NdActionBase.NdActionUrl.parse(action);
            // An action that does not parse, or parses to "readbyte", opens the style activity
            // chosen for the string from ZoneConfigManager.keepString. That string is passed as
            // code_visit_url, with the single-top and reorder-to-front flags.
            if (url == null || "readbyte".equals(url.getAction())) {
                Bundle data = new Bundle();
                String realUrl = ZoneConfigManager.keepString(action);
                data.putString("code_visit_url", realUrl);
                AbstractActivityGroup.ActivityGroupManager.launch(SearchActivity.this,
                        AppUtil.getStyleActivityClass(realUrl),
                        data, Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                // Other actions are dispatched only while styleLayout exists. "readuserdo" also
                // receives the layout's current arguments, as set by loadSearchResults or
                // applyFilters, and its click tracker.
                if (styleLayout != null) {
                    if ("readuserdo".equals(url.getAction())) {
                        NdActionDispatcher.dispatchWithArgs(
                                SearchActivity.this, action, null,
                                styleLayout.getArguments(), styleLayout.styleClickTracker);
                    } else {
                        NdActionDispatcher.from(SearchActivity.this).dispatch(null, action, null, null, true);
                    }
                }
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row's type picks the action. Unlisted types only reach the auto-tracking call at
            // the end.
            SearchRow item = (SearchRow) adapterView.getItemAtPosition(i);

            switch (item.type) {
                case 0:
                    // A type-0 row clears the stored history, then rebuilds the adapter rows from
                    // no items.
                    SearchItems.clearHistory();
                    if (searchAdapter != null) {
                        searchAdapter.setItems(SearchItems.buildRows(null, visibleItemCount));
                        searchAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1048832:
                case 1114368:
                    // These two types clear history through the adapter instead of through
                    // SearchItems.
                    if (searchAdapter != null) {
                        searchAdapter.clearHistory();
                    }
                    break;
                case 4096:
                case 4097:
                    // The text comes from the row's own text, then from the left field of a
                    // style-3 item, then from String data. If all of these are empty, the click
                    // only gets tracked. Setting the input fires the text watcher before
                    // searchFromInput runs.
                    String text = "";
                    if (!TextUtils.isEmpty(item.text)) {
                        text = item.text.toString();
                    } else if (item.data instanceof PortalItem_Style3) {
                        text = ((PortalItem_Style3) item.data).left;
                    } else if (item.data instanceof String) {
                        text = (String) item.data;
                    }

                    if (TextUtils.isEmpty(text)) {
                        break;
                    }

                    Analytics.reportEvent(AnalyticsEvent.buildEvent(AnalyticsEvent.getPagePosition(SearchActivity.this) + 500, text));

                    setInputText(text);
                    searchFromInput();
                    break;
                case 4352:
                    // Book rows are assumed to carry a PortalItem_Style4; its href is dispatched
                    // as an action.
                    PortalItem_Style4 book = (PortalItem_Style4) item.data;
                    NdActionDispatcher.from(SearchActivity.this).dispatch(null, book.href, null, null, true);
                    break;
                default:
                    break;
            }

            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
        }
    };
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Reports the keyword about to be cleared, which may come from a hint, before emptying
            // the input. The emptying runs onInputChanged, which brings the hot panel back.
            Analytics.reportEvent(AnalyticsEvent.buildEvent(AnalyticsEvent.getPagePosition(SearchActivity.this) + 400, getCurrentKeyword()));
            setInputText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The keyboard is hidden now, and finish runs through the handler 150 ms later instead
            // of at once.
            AppUtil.hideKeyboard(searchInput);
            if (mainHandler != null) {
                mainHandler.sendEmptyMessageDelayed(MSG_FINISH, 150);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Reports the current keyword and finishes at once. setClearVisible binds this
            // listener to the right button on every input change.
            Analytics.reportEvent(AnalyticsEvent.buildEvent(AnalyticsEvent.getPagePosition(SearchActivity.this) + 200, getCurrentKeyword()));
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Unspecified, next and go are consumed with no action, so pressing them neither moves
            // focus nor submits. Only search runs a query. Any other action ID returns false and
            // falls through to default handling.
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                    handled = true;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    // Writing the keyword back makes a hint-derived keyword visible in the field
                    // before the search saves it to history.
                    setInputText(getCurrentKeyword());

                    ClickStatistics.onEvent(SearchActivity.this, "SC-SS-001", "书城-书城搜索-自由搜索");
                    Analytics.reportEvent(AnalyticsEvent.buildEvent(AnalyticsEvent.getPagePosition(SearchActivity.this) + 300, getCurrentKeyword()));
                    searchFromInput();
                    handled = true;
                    break;
            }

            return handled;
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * LoadOptions that carries a Bundle through the async request, so suggestCallback can tell
     * which keyword a reply belongs to. getExtra returns null when the bundle is missing or the
     * key is empty.
     */
    private static class KeywordRequest extends LoadOptions {
        public Bundle extras;

        public KeywordRequest(int flag) {
            super(flag);
        }

        public static KeywordRequest create(int flag, Bundle extras) {
            KeywordRequest request = new KeywordRequest(flag);
            request.extras = extras;
            return request;
        }

        public String getExtra(String key) {
            return extras != null && !TextUtils.isEmpty(key)
                    ? extras.getString(key) : null;
        }
    }

    /**
     * Builds one hot-word tag: a TextView whose layered background has its bg_tag layer tinted
     * with the tag's color.
     */
    private static class HotTagAdapter extends BaseTagAdapter<TagItem> {

        public HotTagAdapter(List<TagItem> items) {
            super(items);
        }

        @Override
        public View getView(FlowLayout parent, int position, TagItem element) {
            TextView tV = new TextView(parent.getContext());
            tV.setText(element.tagName);

            tV.setBackgroundResource(R.drawable.bg_form_tag_selector);

            Drawable drawable = ((LayerDrawable) tV.getBackground()).findDrawableByLayerId(R.id.bg_tag);
            if (drawable instanceof GradientDrawable) {
                // Opaque blue is the fallback. Integer.decode accepts "#FF8800", "0xFF8800" or
                // decimal; null or malformed text throws, the error is swallowed, and the fallback
                // stays. OR-ing in 0xFF000000 forces full alpha, so "#FF8800" becomes 0xFFFF8800.
                // A value above 0x7FFFFFFF, such as "#80FF8800", overflows decode and falls back
                // to blue.
                int c = 0xFF0000FF;
                try {
                    c = Integer.decode(element.tagColor);
                } catch (Throwable e) {
                }
                c |= 0xFF000000;
                ((GradientDrawable) drawable).setColor(c);
            }

            tV.setTextSize(13);
            tV.setTextColor(tV.getContext().getResources().getColor(R.color.uniform_text_6));

            tV.setPadding(
                    AppUtil.dipToPx(11),
                    AppUtil.dipToPx(7),
                    AppUtil.dipToPx(11),
                    AppUtil.dipToPx(7)
            );
            return tV;
        }
    }

    /**
     * History tags use a grey background and the same text size and padding as hot tags, with no
     * per-tag color.
     */
    public static class HistoryTagAdapter extends BaseTagAdapter<String> {

        public HistoryTagAdapter(List<String> items) {
            super(items);
        }

        @Override
        public View getView(FlowLayout parent, int position, String element) {
            TextView tV = new TextView(parent.getContext());
            tV.setText(element);

            tV.setBackgroundResource(R.drawable.bg_form_tag_selector_grey);

            tV.setTextSize(13);
            tV.setTextColor(tV.getContext().getResources().getColor(R.color.uniform_text_2));

            tV.setPadding(
                    AppUtil.dipToPx(11),
                    AppUtil.dipToPx(7),
                    AppUtil.dipToPx(11),
                    AppUtil.dipToPx(7)
            );
            return tV;
        }
    }

    /**
     * Returns null for an empty keyword. In that case KeywordRequest.getExtra yields null and
     * suggestCallback would drop the reply; requestSuggest already returns early on empty
     * keywords.
     */
    private Bundle createKeywordBundle(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            Bundle args = new Bundle();
            args.putString("keyword", keyword);
            return args;
        }
        return null;
    }

    /**
     * Appends KeyWord after an ampersand, encoded with the one-argument URLEncoder.encode, which
     * uses the platform default charset; "a b" becomes "a+b".
     */
    private String appendKeyword(String url, String keyword) {
        return url + "&KeyWord=" + URLEncoder.encode(keyword);
    }

    /**
     * Only afterTextChanged acts. Every edit, including each programmatic setText, reaches
     * onInputChanged.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 这里的s表示改变之前的内容，通常start和count组合，可以在s中读取本次改变字段中被改变的内容。而after表示改变后新的内容的数量。
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 这里的s表示改变之后的内容，通常start和count组合，可以在s中读取本次改变字段中的新内容。而before表示被改变的内容的数量。
        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged(s);
        }
    }

    /**
     * Non-empty text shows the clear button and the suggestion list, and hides both the results
     * and the hot panel. Empty text hides the list and the results and shows the panel.
     * updateSuggestions runs in both cases.
     */
    private void onInputChanged(Editable s) {
        boolean isInputing = (s != null && s.length() > 0);
        boolean canSearch = isInputing;
        boolean isSuggesting = isInputing;

        setClearVisible(isInputing);
        onSearchStateChanged(canSearch);

        historyList.setVisibility(isSuggesting ? View.VISIBLE : View.GONE);

        setStyleVisible(false);

        searchPanel.setPanelVisible(isSuggesting);

        updateSuggestions((s != null ? s.toString() : ""));
    }

    private void onSearchStateChanged(boolean canSearch) {
    }

    /**
     * The trim applies only to the check. "  " is ignored, while " a " is searched with its spaces
     * kept.
     */
    private void searchFromInput() {
        String keyword = getCurrentKeyword();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) return;

        // setText fires onInputChanged, which shows suggestions, hides the results and queues a
        // suggestion request. The visibility calls below therefore have to come after it to put
        // the results view back. The caret is moved to the end.
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());

        onSearchStateChanged(!TextUtils.isEmpty(keyword));

        AppUtil.hideKeyboard(searchInput);

        hotPanel.setVisibility(View.GONE);

        // Passing true here sets the suggestion list to GONE; setStyleVisible(true) shows the
        // results and reports their exposure.
        setHistoryVisible(true);

        setStyleVisible(true);

        loadSearchResults(keyword);

        // Refreshes the history tags after loadSearchResults has saved the keyword, so the new
        // entry appears.
        searchPanel.setHistory(SearchItems.getHistory(""));
    }

    /**
     * Reports exposure of the suggestion list at the same page offset, 500, used for suggestion
     * clicks. Any failure is swallowed.
     */
    private void trackListExposure() {
        try {
            long pos = AnalyticsEvent.getPagePosition(SearchActivity.this) + 500;
            ExposureTracker.track(historyList, pos + "");
        } catch (Throwable e) {
        }
    }

    private String getIntentKeyword() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getString("keyword");
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty string, when the view is missing or its text is empty.
     */
    private String getInputText() {
        String keyword = (searchInput == null || TextUtils.isEmpty(searchInput.getText())
                ? null : searchInput.getText().toString());
        return keyword;
    }

    /**
     * Needs onCreate to have set searchInput and both hint strings, because all three are
     * dereferenced. With an empty field and a pushed hint "foo", this returns "foo". If the hint
     * equals the default string, it returns null.
     */
    private String getCurrentKeyword() {
        String keyword = getInputText();
        if (TextUtils.isEmpty(keyword)) {
            String hint = searchInput.getHint().toString();
            if (!defaultHint.equalsIgnoreCase(hint) && !specifyHint.equalsIgnoreCase(hint)) {
                keyword = hint;
            }
        }
        return keyword;
    }

    private void hideKeyboardIfNeeded() {
        if (searchInput == null) return;
        // Gated by AppUtil.isClickAllowed, keyed on the input's hash code with 1000. Only a call
        // that passes reaches AppUtil.cacheView. Both scroll listeners call this when scrolling
        // starts.
        if (!AppUtil.isClickAllowed(searchInput.hashCode(), 1000)) return;
        AppUtil.cacheView(searchInput);
    }

    /**
     * Runs 300 ms after onCreate. An intent keyword is searched at once and focus is cleared.
     * Otherwise the input is emptied, which runs onInputChanged and shows the hot panel, and then
     * focused; the keyboard is shown here only inside an activity group.
     */
    private void initKeyword() {
        String intentKeyword = getIntentKeyword();
        if (!TextUtils.isEmpty(intentKeyword)) {
            setInputText(intentKeyword);
            searchFromInput();
            if (searchInput != null) {
                searchInput.clearFocus();
            }
        } else {
            setInputText("");

            if (isInChangduActivityGroup()) {
                AppUtil.showKeyboard(SearchActivity.this, searchInput, true);
            }

            if (searchInput != null) {
                searchInput.requestFocus();
            }
        }
    }

    private void loadSearchResults(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // History is saved before the styleLayout check, so it is kept even when there is no
        // layout. With the stories-product flag, only the request copy is encrypted; history keeps
        // the plain text.
        SearchItems.saveHistory(keyword);

        if (styleLayout != null) {
            if (ResourceUtil.getBoolean(R.bool.is_stories_product)) {
                keyword = CipherHelper.getInstance().encrypt(keyword);
            }

            NetWriter writer = new NetWriter();

            // Same intent extras as requestSuggest, but the position offset is 600 here;
            // track_position 7 gives pos 607.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("isviparea")) {
                    writer.appendObject("isviparea", bundle.get("isviparea"));
                }

                if (bundle.containsKey("track_position")) {
                    writer.appendObject("pos", 600 + bundle.getLong("track_position"));
                }
            }

            String url = writer.url(5001);

            Bundle args = new Bundle();
            // A null args_filter replaces any Bundle from applyFilters, so a plain search drops an
            // earlier filter.
            args.putSerializable("args_filter", null);
            args.putString("searchkey", keyword);
            styleLayout.setArguments(args);
            styleLayout.pushUrlWithFlags(url, true, false, false, true);
        }
    }

    private void updateSuggestions(String keyword) {
        if (searchAdapter != null) {
            // The adapter keyword is set first because suggestCallback compares replies against
            // it. Local 4097-type rows show at once. For empty text, a clear-history row is added
            // when any rows exist.
            searchAdapter.setKeyword(keyword);

            ArrayList<SearchRow> items = SearchItems.buildTypedRows(4097, null);
            if (TextUtils.isEmpty(keyword) && items != null && !items.isEmpty()) {
                SearchRow divider = SearchItems.createClearHistoryRow();
                items.add(divider);
            }

            searchAdapter.setSuggestions(null);
            searchAdapter.setItems(SearchItems.buildRows(items, visibleItemCount));
            searchAdapter.notifyDataSetChanged();

            // Debounce: each edit cancels the queued request and schedules a new one after 300 ms,
            // so typing "a", "ab", "abc" 100 ms apart sends only "abc". Emptying the field cancels
            // nothing, but the reply to a request already queued is dropped because the adapter
            // keyword no longer matches.
            if (!TextUtils.isEmpty(keyword) && mainHandler != null) {
                mainHandler.removeMessages(MSG_SUGGEST);
                Message msg = mainHandler.obtainMessage(MSG_SUGGEST, new KeywordMessage(keyword));
                mainHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    private void requestSuggest(String keyword) {
        if (dataPuller == null || TextUtils.isEmpty(keyword)) return;

        NetWriter writer = new NetWriter();


        // suggestCallback compares the plain keyword with the adapter's, so the KeywordRequest
        // bundle takes it before the POST body's keyword may be encrypted.
        Bundle bundleTemp = createKeywordBundle(keyword);
        if (ResourceUtil.getBoolean(R.bool.is_stories_product)) {
            keyword = CipherHelper.getInstance().encrypt(keyword);
        }

        // track_position is offset by 500 here, so 7 gives pos 507.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isviparea")) {
                writer.appendObject("isviparea", bundle.get("isviparea"));
            }

            if (bundle.containsKey("track_position")) {
                writer.appendObject("pos", 500 + bundle.getLong("track_position"));
            }
        }
        String url = writer.url(5002);

        // The reply is cached at the path dataPuller gives for this action and response class.
        String dataFile = dataPuller.getCacheFilePath(RefreshType.ACT, 5002, null, null, Response_8001.class);
        KeywordRequest options = KeywordRequest.create(5002, bundleTemp);
        byte[] postData = null;
        try {
            // The keyword, encrypted or not, is URL-encoded as UTF-8 into the POST body. If
            // encoding throws, postData stays null and the request still goes out.
            postData = SyncDataUtil.encodeParams(new SyncDataUtil.ContentParam("Keyword", URLEncoder.encode(keyword, "UTF-8")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        dataPuller.loadAsyncFromBytes(RefreshType.ACT, 5002, url, Response_8001.class, options, dataFile, suggestCallback, postData);
    }

    /**
     * setText fires the text watcher, so each call here also runs onInputChanged.
     */
    private void setInputText(String text) {
        if (searchInput != null) {
            searchInput.setText(text);
        }
    }

    private void applyInsets() {
        // The first value sets the top bar's height and pushes each content view below it, so the
        // views do not overlap. The second value becomes the bar's top padding. This method reads
        // views found in initView, so it runs at that method's end.
        int navigationBarHeight = SmartBarUtils.getNavigationBarHeight(SearchActivity.this);
        int statusBarHeight = SmartBarUtils.getNavigationBarPaddingTop(SearchActivity.this);

        // 内容区域与标题栏之间撑开
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) styleLayout.getLayoutParams();
        params.topMargin = navigationBarHeight;
        styleLayout.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) historyList.getLayoutParams();
        params.topMargin = navigationBarHeight;
        historyList.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) hotPanel.getLayoutParams();
        params.topMargin = navigationBarHeight;
        hotPanel.setLayoutParams(params);

        topBar.setPadding(
                topBar.getPaddingLeft(),
                statusBarHeight,
                topBar.getPaddingRight(),
                topBar.getPaddingBottom()
        );

        params = (FrameLayout.LayoutParams) topBar.getLayoutParams();
        params.height = navigationBarHeight;
        topBar.setLayoutParams(params);
    }

    private void setHistoryVisible(boolean visibility) {
        if (historyList != null) {
            historyList.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each call also binds the right button to closeClickListener again.
     */
    private void setClearVisible(boolean visibility) {
        if (visibility) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(closeClickListener);
    }

    /**
     * Results exposure is reported only when the view is shown, at offset 600, the same value
     * stored in the layout's click-track tag.
     */
    private void setStyleVisible(boolean visibility) {
        if (styleLayout != null) {
            styleLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        if (visibility) {
            long pos = AnalyticsEvent.getPagePosition(SearchActivity.this) + 600;
            ExposureTracker.track(styleLayout, pos + "");
        }
    }

    /**
     * Inside an activity group the layout was inflated without setContentView, so lookups go to
     * rootView. onCreate therefore sets rootView before initView runs.
     */
    @Override
    public View findViewById(int id) {
        if (isInChangduActivityGroup() && rootView != null) {
            return rootView.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled here. A result is applied only with RESULT_OK, a
        // non-empty args_keyword and an NdSearchFilterData in args_filter; other codes go to
        // super.
        if (requestCode == 151486) {
            if (resultCode == RESULT_OK && data != null) {
                String keyword = data.getStringExtra("args_keyword");
                Serializable serializable = data.getSerializableExtra("args_filter");
                if (!TextUtils.isEmpty(keyword)
                        && serializable != null
                        && serializable instanceof NdSearchFilterData) {
                    applyFilters(keyword, (NdSearchFilterData) serializable);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a filtered result URL from the search URL, the keyword, and the href of each selected
     * option. With group A in multi-select mode (options 1 and 3 selected) and group B in radio
     * mode (options 2 and 4 selected), the result is "...&KeyWord=x&a1&a3&b2". In radio mode only
     * the first selected option counts.
     */
    private void applyFilters(String keyword, NdSearchFilterData filters) {
        // 1.检查关键字
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // 2.检查筛选信息
        if (filters == null || filters.searchFilters == null
                || filters.searchFilters.isEmpty()) {
            return;
        }
        // 3.拼接筛选链接
        String url = appendKeyword(ZoneConfigManager.getSearchUrl(), keyword);

        StringBuilder sBuilder = new StringBuilder(url);

        int separatorLength = filters.searchFilters.size();
        for (int i = 0; i < separatorLength; i++) {
            NdSearchFilterData.SearchFilter separator = filters.searchFilters.get(i);
            if (separator == null
                    || separator.searchFilterInfos == null
                    || separator.searchFilterInfos.isEmpty()) {
                continue;
            }

            int valueSize = separator.searchFilterInfos.size();
            for (int j = 0; j < valueSize; j++) {
                NdSearchFilterData.SearchFilterInfo value = separator.searchFilterInfos.get(j);
                if (value == null || !value.isSelected) {
                    continue;
                }

                if (!TextUtils.isEmpty(value.href)) {
                    sBuilder.append("&").append(value.href);
                }
                // 单选，遇到第一个就退出
                if (separator.selectModel == NdDataConst.SelectModel.RADIO) {
                    break;
                }
            }
        }

        // 4.执行筛选
        url = sBuilder.toString();
        if (!TextUtils.isEmpty(url) && styleLayout != null) {
            Bundle args = new Bundle();
            // The filters object is stored as args_filter, so a later "readuserdo" click carries
            // it; a new plain search replaces it.
            args.putSerializable("args_filter", filters);
            styleLayout.setArguments(args);
            styleLayout.pushUrlWithFlags(url, true, false, false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultHint = getResources().getString(R.string.hite_search);
        specifyHint = getResources().getString(R.string.hite_search_specify);

        // Running initKeyword after 300 ms gives the views time to be built; the check skips it
        // when the activity is already finishing or destroyed.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) return;
                initKeyword();
            }
        }, 300);

        // Inside an activity group the layout is inflated without attaching it. If that throws,
        // the code falls back to setContentView as in the normal case.
        if (isInChangduActivityGroup()) {
            try {
                rootView = (ViewGroup) View.inflate(SearchActivity.this, R.layout.layout_search, null);
                rootView.setOnClickListener(clickTracker);
            } catch (Exception e) {
                e.printStackTrace();
                setContentView(R.layout.layout_search);
                rootView = (ViewGroup) findViewById(R.id.root_view_id);
            }
        } else {
            setContentView(R.layout.layout_search);
            rootView = (ViewGroup) findViewById(R.id.root_view_id);
        }

        // Order matters: initView reads the helpers and the adapter made by initData, and
        // searchPanel exists only after initView, so filling history and loading hot words come
        // last.
        initData();
        initView();
        searchPanel.setHistory(SearchItems.getHistory(""));

        loadHotWords(false);

        // The keyboard is shown here whether or not the activity is in a group; initKeyword may
        // clear focus later.
        AppUtil.showKeyboard(SearchActivity.this, searchInput, true);
    }

    private void initData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        // On this model, 60 px is taken off the screen height before rows are counted.
        if (Build.MODEL.equals("Kindle Fire")) {
            screenHeight -= 60;
        }

        // Example: if the screen is 1920 px, the status bar 72 px, and the dip conversions give
        // 294 and 165 px, the count is (1920 - 72 - 294) / 165 = 1554 / 165, which gives 9 rows in
        // integer division.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(SearchActivity.this);
        int topBarHeight = (int) (AppUtil
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98.0F) + 0.5);

        itemHeight = (int) (AppUtil
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F) + 0.5);

        // 列表可容纳的行数
        visibleItemCount = (screenHeight - statusBarHeight - topBarHeight) / itemHeight;

        styleBuilder = new ZoneConfigManager();
        dataPuller = new DataRequestManager();
        drawablePuller = DrawablePulloverHolder.getPullover();
        // Uses dataPuller, so it must come after that helper is created.
        ZoneConfigManager.refreshZoneConfig(dataPuller, false, null);

        // The adapter reports shown and removed popups back to popupListener.
        searchAdapter = new SearchAdapter(SearchActivity.this);
        searchAdapter.setPopupListener(popupListener);
    }

    private void initView() {
        styleLayout = (StyleLayout) findViewById(R.id.style_content);
        topBar = findViewById(R.id.topBar);
        nestBar = findViewById(R.id.nestBar);
        hotPanel = findViewById(R.id.hotPanel);
        historyList = (ListView) findViewById(R.id.searchHistory);

        styleLayout = (StyleLayout) findViewById(R.id.style_content);
        styleLayout.setStyleViewBuilder(styleBuilder);
        styleLayout.setStyleListener(styleCallback);
        styleLayout.setDataPullover(dataPuller);
        styleLayout.setDrawablePullover(drawablePuller);
        styleLayout.setOnStyleClickListener(styleClickListener);

        styleLayout.setModelCode(3);
        // Any scrolling of the results, in any state other than idle, goes through
        // hideKeyboardIfNeeded.
        styleLayout.setWrapScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboardIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The click-track position, page offset 600, is stored on the layout as a string tag; a
        // failure is only logged.
        try {
            long pos = AnalyticsEvent.getPagePosition(SearchActivity.this) + 600;
            styleLayout.setTag(R.id.style_click_track_position, pos + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        historyList.setDivider(getResources().getDrawable(R.color.uniform_line));
        historyList.setDividerHeight(0);
        historyList.setOnItemClickListener(itemClickListener);
        historyList.setAdapter(searchAdapter);
        // When the suggestion list settles, its exposure is reported; when it starts moving, the
        // keyboard path runs.
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    trackListExposure();
                } else {
                    hideKeyboardIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(clearClickListener);

        rightButton = (TextView) findViewById(R.id.right);

        searchInput = (EditText) findViewById(R.id.input);

        // On this model the hint is set to the specify string. getCurrentKeyword ignores that
        // hint, so it never becomes a search.
        if ("GT-I9200".equalsIgnoreCase(Build.MODEL)) {
            searchInput.setHint(R.string.hite_search_specify);
        }

        textWatcher = new SearchTextWatcher();
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setOnFocusChangeListener(focusListener);

        searchPanel = new SearchPanel(hotPanel);
        searchPanel.setRefreshListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Analytics.reportClick(AnalyticsEvent.getPagePosition(SearchActivity.this) + 801);
                loadHotWords(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Tags with an action run it and do not search. Tags without one report the click, fill
        // the input and search; both cases consume the click.
        searchPanel.setHotTagListener(new TagFlowLayout.OnTagClickListener<TagItem>() {
            @Override
            public boolean onTagClick(View view, int position, TagItem tagItem, FlowLayout parent) {
                if (!TextUtils.isEmpty(tagItem.tagAction)) {
                    executeNdAction(tagItem.tagAction);
                } else {
                    long pos = AnalyticsEvent.getPagePosition(SearchActivity.this) + 800;
                    Analytics.reportEvent(AnalyticsEvent.buildEvent(pos, tagItem.tagName));

                    ClickStatistics.onEvent(SearchActivity.this, "SC-SS-002", "书城-书城搜索-热门搜索");
                    searchInput.setText(tagItem.tagName);
                    searchFromInput();
                }
                return true;
            }
        });
        // Filling the input fires the text watcher before searchFromInput runs, as with suggestion
        // rows.
        searchPanel.setHistoryTagListener(new TagFlowLayout.OnTagClickListener<String>() {
            @Override
            public boolean onTagClick(View view, int i, String s, FlowLayout flowLayout) {

                long pos = AnalyticsEvent.getPagePosition(SearchActivity.this) + 900;
                Analytics.reportEvent(AnalyticsEvent.buildEvent(pos, s));
                ClickStatistics.onEvent(SearchActivity.this, "SC-SS-003", "书城-书城搜索-搜索历史");

                searchInput.setText(s);
                searchFromInput();
                return true;
            }
        });
        searchPanel.setDeleteConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Clears stored history, empties the suggestion rows, and refreshes the tags.
                // setHistory hides the confirm view and, for an empty history, the delete button
                // too.
                SearchItems.clearHistory();

                if (searchAdapter != null) {
                    searchAdapter.setItems(SearchItems.buildRows(null, visibleItemCount));
                    searchAdapter.notifyDataSetChanged();
                }

                searchPanel.setHistory(SearchItems.getHistory(""));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // With a skin active, the top bar uses the padded background variant when translucency
        // applies.
        if (SkinManager.getInstance().isSkinWork()) {
            Drawable topBarDrawable = null;
            if (SmartBarUtils.isTranslucentApply()) {
                topBarDrawable = SkinManager.getInstance().getDrawable("topbar_bg_addition_padding_top");
            } else {
                topBarDrawable = SkinManager.getInstance().getDrawable("topbar_bg");
            }
            SystemUtil.setBackground(topBar, topBarDrawable);
        }

        applyInsets();
    }

    /**
     * Holds the activity only weakly, so a queued finish or suggestion message does not keep a
     * finished activity in memory; such messages are dropped once it is collected.
     */
    private static final class SearchHandler extends Handler {

        private final WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activityInstance) {
            this.activityRef = new WeakReference<SearchActivity>(activityInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_FINISH:
                    activity.finish();
                    break;
                case MSG_SUGGEST:
                    // The instanceof check also rejects a null obj.
                    if (msg.obj != null && msg.obj instanceof KeywordMessage) {
                        activity.requestSuggest(((KeywordMessage) msg.obj).keyword);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Wraps the hot panel view: hot tags are limited to 4 lines, history tags below them, and a
     * delete button that swaps to a confirm view.
     */
    private static class SearchPanel {
        private TagFlowLayout hotTags;
        private TagFlowLayout historyTags;
        private View loadingView;
        private View refreshButton;
        private View deleteButton;
        private View deleteConfirm;

        private View panelRoot;

        public SearchPanel(View view) {
            hotTags = (TagFlowLayout) view.findViewById(R.id.hot);
            loadingView = view.findViewById(R.id.loading);
            hotTags.setVerticalSpacing(AppUtil.dipToPx(10));
            hotTags.setHorizontalSpacing(AppUtil.dipToPx(10));
            hotTags.setMaxLine(4);

            historyTags = (TagFlowLayout) view.findViewById(R.id.history);
            historyTags.setVerticalSpacing(AppUtil.dipToPx(10));
            historyTags.setHorizontalSpacing(AppUtil.dipToPx(10));

            refreshButton = view.findViewById(R.id.iv_refresh);
            deleteButton = view.findViewById(R.id.iv_delete);
            deleteConfirm = view.findViewById(R.id.deleteConfirm);

            panelRoot = view;

            // Swaps the delete button for the animated confirm view. dispatchTouchEvent swaps them
            // back on a touch outside the confirm view.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    Analytics.reportClick(AnalyticsEvent.getViewPagePosition(view) + 901);
                    deleteButton.setVisibility(View.GONE);
                    deleteConfirm.setVisibility(View.VISIBLE);
                    deleteConfirm.startAnimation(AnimationUtils.loadAnimation(deleteConfirm.getContext(), R.anim.show_left_anim));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        private void reportHotWords() {
            try {
                // Reports the current hot words as exposed at page offset 800, using the activity
                // that owns the panel. Any failure, such as an adapter that is not yet set, is
                // swallowed.
                long pos = AnalyticsEvent.getPagePosition(ActivityUtil.getActivity(panelRoot)) + 800;
                ArrayList<String> hotWords = new ArrayList<>();
                List tagItems = hotTags.getAdapter().getData();
                if (tagItems != null) {
                    for (TagItem item : (List<TagItem>) tagItems) {
                        hotWords.add(AnalyticsEvent.formatKeyword(item.tagName));
                    }
                    Analytics.reportExposure(pos, hotWords);
                }
            } catch (Throwable e) {
            }
        }

        public void setHistory(String[] history) {
            // A null array leaves the tags as they are. An empty array hides the delete button.
            if (history == null) return;
            BaseTagAdapter<String> tagAdapter = new HistoryTagAdapter(new ArrayList<String>(Arrays.asList(history)));
            historyTags.setAdapter(tagAdapter);
            // 隐藏删除确认
            deleteConfirm.setVisibility(View.GONE);
            deleteButton.setVisibility(history.length == 0 ? View.GONE : View.VISIBLE);
        }

        public void setDeleteConfirmListener(View.OnClickListener listener) {
            deleteConfirm.setOnClickListener(listener);
        }

        public void setHotTags(List<TagItem> tags) {
            BaseTagAdapter<TagItem> tagAdapter = new HotTagAdapter(tags);
            hotTags.setAdapter(tagAdapter);
            // Each new tag set is reported as exposed right away.
            reportHotWords();
        }

        public void setHistoryTagListener(TagFlowLayout.OnTagClickListener<String> listener) {
            historyTags.setOnTagClickListener(listener);
        }

        public void setHotTagListener(TagFlowLayout.OnTagClickListener listener) {
            hotTags.setOnTagClickListener(listener);
        }

        public void setRefreshListener(View.OnClickListener listener) {
            refreshButton.setOnClickListener(listener);
        }

        public void setPanelVisible(boolean visible) {
            // true hides the panel while the suggestion list is in use. false shows it again and
            // reports hot-word exposure.
            panelRoot.setVisibility(visible ? View.GONE : View.VISIBLE);
            if (!visible) {
                reportHotWords();
            }
        }
    }

    public void loadHotWords(boolean isForce) {
        // Shows the loading view and spins the refresh button until a reply or an error arrives.
        searchPanel.loadingView.setVisibility(View.VISIBLE);

        String url = new NetWriter().url(105);
        // Hot words are cached at this storage path and passed to the request together with
        // isForce.
        String dataFile = StorageUtils.resolveFullPath("download/__HOT_WORDS");
        searchPanel.refreshButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        dataPuller.loadAsync(RefreshType.ACT, 105, url, Response_105.class, null, dataFile,
                new DataListener<Response_105>() {
                    @Override
                    public void onPulled(int actionType, Response_105 response, LoadOptions options) {
                        searchPanel.loadingView.setVisibility(View.GONE);
                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                            searchPanel.setHotTags(response.tagNameList);
                        }
                        searchPanel.refreshButton.clearAnimation();
                    }

                    @Override
                    public void onError(int actionType, int resultState, LoadOptions loadOptions) {
                        searchPanel.loadingView.setVisibility(View.GONE);
                        // Only a non-forced load retries, and the retry is forced. So a first
                        // failure brings one forced retry, and a failure of that retry stops.
                        if (!isForce) {
                            loadHotWords(true);
                        }
                        searchPanel.refreshButton.clearAnimation();
                    }

                    @Override
                    public void onException(int actionType, int resultState, LoadOptions loadOptions, Throwable exception) {
                        DataListenerHelper.dispatchException(this, actionType, resultState, loadOptions, exception);
                    }
                }, isForce);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared with each view's global visible rectangle. Popups
        // outside the touch are dismissed before the event is dispatched, and the event still
        // reaches its target afterward.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (visiblePopups != null && visiblePopups.get() != null
                && !visiblePopups.get().isEmpty()) {
            // iterate over a copy, items are removed from the list inside the loop
            for (SearchAdapter.SearchPopupItem popupItem : new ArrayList<>(visiblePopups.get())) {
                Rect frame = new Rect();
                popupItem.view.getGlobalVisibleRect(frame);

                if (!frame.contains(x, y)) {
                    popupItem.dismiss();
                    visiblePopups.get().remove(popupItem);
                }
            }
        }

        // A touch outside the visible delete confirm collapses it back to the delete button.
        if (searchPanel.deleteConfirm != null
                && searchPanel.deleteConfirm.getVisibility() == View.VISIBLE) {
            Rect frame = new Rect();
            searchPanel.deleteConfirm.getGlobalVisibleRect(frame);

            if (!frame.contains(x, y)) {
                searchPanel.deleteConfirm.setVisibility(View.GONE);
                searchPanel.deleteButton.setVisibility(View.VISIBLE);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hint listener is registered only while the screen is in the foreground and removed
        // again in onPause.
        SearchHintManager.getInstance().addListener(loadListener);
        if (styleLayout != null) {
            styleLayout.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SearchHintManager.getInstance().removeListener(loadListener);
        AppUtil.hideKeyboard(searchInput);
        if (styleLayout != null) {
            styleLayout.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are set to null after release, so later callbacks, such as requestSuggest's
        // dataPuller check, stop instead of using freed helpers.
        super.onDestroy();

        if (styleLayout != null) {
            styleLayout.destroy();
        }

        if (styleBuilder != null) {
            styleBuilder.releaseMemory();
            styleBuilder = null;
        }

        if (dataPuller != null) {
            dataPuller.destroy();
            dataPuller = null;
        }

        if (drawablePuller != null) {
            drawablePuller.releaseHolderCache();
            drawablePuller.releaseResource();
            drawablePuller.destroy();
            drawablePuller = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back with text in the field only clears it, which brings the hot panel back; back with
        // an empty field leaves the screen.
        if (StringUtil.isEmpty(searchInput.getText().toString())) {
            super.onBackPressed();
        } else {
            searchInput.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back key-down, an empty field finishes and consumes the key. Otherwise the field is
        // cleared and false is returned without calling super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (StringUtil.isEmpty(searchInput.getText().toString())) {
                    finish();
                    return true;
                }
                searchInput.setText("");
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the keyword passed as MSG_SUGGEST's obj so the handler can check its type before using
     * it.
     */
    private static class KeywordMessage {
        public String keyword;

        public KeywordMessage(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * SearchAdapter reports popups it shows and removes; the activity keeps them in visiblePopups
     * for outside-touch dismissal.
     */
    public interface PopupListener {
        void onPopupAdded(SearchAdapter.SearchPopupItem popupItem);

        void onPopupRemoved(SearchAdapter.SearchPopupItem popupItem);
    }
}
