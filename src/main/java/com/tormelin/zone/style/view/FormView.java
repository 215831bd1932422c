package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.FlowLayout;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;
import com.tormelin.zone.adapter.FormHelper;
import com.tormelin.zone.ndaction.NdActionListener;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.ZoneConfigManager;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the form views that render one server form (or one mock item) of a style page. The
 * page wires a form through the setters, then binds data:
 * <ol>
 * <li>setData(data, args): on a fresh bind the reset hooks (resetState, onReset, reset), then
 * bindData;</li>
 * <li>bindData(data, args): onBind, onBindData, then after layout bindItem, afterBind,
 * onDataComplete, notifyPaging, and the update mode goes back to NONE;</li>
 * <li>updateData: onUpdateData, refreshData; addForm: setData of the grown form in APPEND mode;</li>
 * <li>clearData: onUnbind, unbindItem; release: cancelRequests, recycle, onDetach, onDestroy,
 * destroy.</li>
 * </ol>
 * Subclasses override the hooks they need. Child views are registered with style flags; those
 * with {@link #FLAG_TOUCH} (128) are the ones {@link #findViewAt} reports.
 */
public abstract class FormView extends FrameLayout {
    /** Flag of a child view that takes touches for the row. */
    public static final int FLAG_TOUCH = 128;

    /** Where a page of items goes in the form. */
    public enum Position {
        START, END
    }

    protected UpdateMode updateMode = UpdateMode.NONE;
    protected LoadState loadState = LoadState.IDLE;
    protected AddPosition addPosition = AddPosition.LAST;
    protected IDrawablePullover drawablePullover;
    protected DataRequestManager dataPullover;
    protected StyleDrawableObserver styleDrawableObserver;
    protected ZoneConfigManager styleViewBuilder;
    protected SuperStyleView.OnStyleClickListener styleClickListener;
    protected OnStyleViewMoreListener styleViewMoreListener;
    protected OnStyleViewMoreListener styleLayoutMoreListener;
    protected SuperStyleView.OnFormPageListener itemStateListener;
    protected Bundle arguments;
    protected Bundle extraParams;
    protected boolean hasNext;
    protected boolean onlyOne;
    protected int modelCode;
    protected int tabIndex;
    protected int curTabIndex;
    /** Index of the form on its page and that of the page's last form: only the last one pages. */
    protected int formIndex;
    protected int lastFormIndex;
    /** True for a form in a tab: it pages through {@link #innerPagingView}. */
    protected boolean innerPaging;
    /** Pager of the page the form is in, and the one used while the form's tab is shown. */
    protected FormPager pagingView = new FormPager(this, false);
    protected FormPager innerPagingView = new FormPager(this, true);
    /** True while a loaded page is bound into the form. */
    protected boolean loading;
    /** The item view on screen: the full one while showingFull, else the plain one. */
    protected ItemView itemView;
    protected ItemView fullItemView;
    protected boolean showingFull;

    private StyleView styleView;
    private View contentView;
    private Object boundData;
    private final Map<View, Integer> styledViews = new LinkedHashMap<>();

    public FormView(Context context) {
        super(context);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The server style (NdDataConst.FormStyle, HeroAreaType or MockType) this view renders.
     */
    public abstract Enum<?> getFormStyle();

    public void setStyleView(StyleView view) {
        styleView = view;
    }

    public StyleView getStyleView() {
        return styleView;
    }

    public StyleView getParentStyleView() {
        return styleView;
    }

    public StyleLayout getStyleLayout() {
        if (styleView != null && styleView.getStyleLayout() != null) {
            return styleView.getStyleLayout();
        }
        ViewParent p = getParent();
        while (p != null && !(p instanceof StyleLayout)) {
            p = p.getParent();
        }
        return (StyleLayout) p;
    }

    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
    }

    public IDrawablePullover getDrawablePullover() {
        return drawablePullover;
    }

    public void setDataPullover(DataRequestManager pullover) {
        dataPullover = pullover;
    }

    public DataRequestManager getDataPullover() {
        return dataPullover;
    }

    public void setStyleDrawableObserver(StyleDrawableObserver observer) {
        styleDrawableObserver = observer;
    }

    public StyleDrawableObserver getStyleDrawableObserver() {
        return styleDrawableObserver;
    }

    public void setStyleViewBuilder(ZoneConfigManager builder) {
        styleViewBuilder = builder;
    }

    public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener) {
        styleClickListener = listener;
    }

    public void setOnStyleViewMoreListener(OnStyleViewMoreListener listener) {
        styleViewMoreListener = listener;
    }

    public void setOnStyleLayoutMoreListener(OnStyleViewMoreListener listener) {
        styleLayoutMoreListener = listener;
    }

    public void setOnItemStateChangedListener(SuperStyleView.OnFormPageListener listener) {
        itemStateListener = listener;
    }

    public void setExtraParams(Bundle params) {
        extraParams = params;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    /**
     * Places the form in the tab of the index; it then pages the page only while its tab is shown.
     */
    public void setTabIndex(int index) {
        tabIndex = index;
        innerPaging = true;
    }

    public void setCurTabIndex(int index) {
        curTabIndex = index;
        if (innerPaging) {
            innerPagingView.publish();
        }
    }

    /**
     * Who shows the form's paging: the listener set by the host, else the page's.
     */
    public SuperStyleView.OnFormPageListener getFormPageListener() {
        StyleLayout layout = getStyleLayout();
        return itemStateListener != null || layout == null ? itemStateListener : layout.getFormPageListener();
    }

    /**
     * After a page was added more pages may be asked for again; false marks the last page.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadState = enabled ? LoadState.IDLE : LoadState.END;
        if (styleViewMoreListener != null) {
            styleViewMoreListener.setEnabled(enabled);
        }
    }

    // ---- data ----

    /**
     * Binds the data; a fresh bind (UpdateMode.NONE) resets the form first.
     */
    public <E> void setData(E data, Bundle args) {
        if (updateMode == UpdateMode.NONE) {
            resetState();
            onReset();
            reset();
        }
        bindData(data, args);
    }

    public <E> void bindData(final E data, final Bundle args) {
        arguments = args;
        boundData = data;
        onBind(data, args);
        onBindData(data, args);
        post(new Runnable() {
            @Override
            public void run() {
                bindItem(data, args);
                afterBind(data, args);
                onDataComplete(data, args);
                notifyPaging(data, args);
                loading = false;
                updateMode = UpdateMode.NONE;
            }
        });
    }

    public <E> void updateData(E data, Bundle args) {
        onUpdateData(data, args);
        refreshData(data, args);
    }

    /**
     * Adds a loaded page to the bound form and binds the whole form again in APPEND mode: the
     * views add the rows they do not show yet.
     */
    public void addForm(ProtocolData.PortalForm page, Position position) {
        addPosition = position == Position.START ? AddPosition.FRIST : AddPosition.LAST;
        Object data = page;
        if (boundData instanceof ProtocolData.PortalForm) {
            FormHelper.appendForm((ProtocolData.PortalForm) boundData, page, position, false);
            data = boundData;
        }
        updateMode = UpdateMode.APPEND;
        loading = true;
        setData(data, arguments);
    }

    public <E> void clearData(E data, Bundle args) {
        onUnbind(data, args);
        unbindItem(data, args);
    }

    public void release() {
        cancelRequests();
        recycle();
        onDetach();
        onDestroy();
        destroy();
        styledViews.clear();
    }

    // ---- hooks ----

    public void resetState() {
    }

    public void onReset() {
    }

    public void reset() {
    }

    public <E> void onBind(E data, Bundle args) {
    }

    public <E> void onBindData(E data, Bundle args) {
    }

    public <E> void bindItem(E data, Bundle args) {
    }

    public <E> void afterBind(E data, Bundle args) {
    }

    public <E> void onDataComplete(E data, Bundle args) {
    }

    public <E> void notifyPaging(E data, Bundle args) {
    }

    public <E> void onUpdateData(E data, Bundle args) {
    }

    public <E> void refreshData(E data, Bundle args) {
    }

    public <E> void onUnbind(E data, Bundle args) {
    }

    public <E> void unbindItem(E data, Bundle args) {
    }

    public void cancelRequests() {
    }

    public void recycle() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
    }

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    // ---- arguments ----

    public int getIntArg(String key, int def) {
        return arguments == null ? def : arguments.getInt(key, def);
    }

    public int getIntValue(String key, int def) {
        return getIntArg(key, def);
    }

    public boolean getBooleanArg(String key, boolean def) {
        return arguments == null ? def : arguments.getBoolean(key, def);
    }

    public Serializable getSerializableArg(String key) {
        return arguments == null ? null : arguments.getSerializable(key);
    }

    /**
     * Clicks are taken only while the form is enabled.
     */
    public boolean isClickDisabled() {
        return !isEnabled();
    }

    public boolean isLastItem(int index, int size) {
        return index == size - 1;
    }

    // ---- actions ----

    /**
     * Runs the url of a click on the view: the style click listener decides when there is one,
     * otherwise the activity's action dispatcher.
     */
    public void performAction(View view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Enum<?> style = getFormStyle();
        if (styleClickListener != null) {
            styleClickListener.onStyleClick(style instanceof NdDataConst.FormStyle ? (NdDataConst.FormStyle) style
                    : NdDataConst.FormStyle.NONE, url, view, arguments);
        } else {
            StyleHelper.handleAction(url, view, arguments, dataPullover, true);
        }
    }

    /**
     * A click on the view runs the item's action link; with a listener the listener runs it.
     */
    public void setItemAction(View view, final NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item,
                              final Bundle extra, final NdActionListener listener) {
        final String href = item == null ? null : PortalItemUtil.getActionHref(item);
        if (view == null || TextUtils.isEmpty(href)) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(style, href, v, extra);
                } else {
                    performAction(v, href);
                }
            }
        });
    }

    public void bindClickAction(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
        setItemAction(view, style, item, null, null);
    }

    public void setHrefClick(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
        setItemAction(view, style, item, null, null);
    }

    public View setupItemView(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
        setItemAction(view, style, item, null, null);
        return view;
    }

    public void setupItemClick(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item,
                               Bundle extra, NdActionListener listener) {
        setItemAction(view, style, item, extra, listener);
    }

    public void bindItem(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
        setItemAction(view, style, item, null, null);
    }

    public void applyFlags(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
        setItemAction(view, style, item, null, null);
    }

    // ---- content ----

    /**
     * Replaces the form's content view; null leaves the form empty.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, params);
        }
    }

    public void setFormContent(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    public void addContent(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    public void attachLayout(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    /**
     * Adds a view over the content, e.g. tabs.
     */
    public void addChild(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    public int getItemCount(ViewGroup container) {
        return container == null ? 0 : container.getChildCount();
    }

    public int countItems(ViewGroup container) {
        return getItemCount(container);
    }

    public int getAddedItemCount(ViewGroup container) {
        return getItemCount(container);
    }

    public void removeItems(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void removeItemViews(ViewGroup container) {
        removeItems(container);
    }

    /**
     * Sets the visibility of the divider (view id) of the item at index in the container.
     */
    public void setChildViewDriver(ViewGroup container, int index, int id, int visibility) {
        View item = container == null ? null : container.getChildAt(index);
        View divider = item == null ? null : item.findViewById(id);
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    /**
     * Sets the visibility of the bottom line (R.id.line) of an item.
     */
    public void addBottomLine(View item, int visibility) {
        View line = item == null ? null : item.findViewById(R.id.line);
        if (line != null) {
            line.setVisibility(visibility);
        }
    }

    /**
     * The index-th view with the id inside the form, or null.
     */
    public View findItemView(int id, int index) {
        return findNth(this, id, new int[]{index});
    }

    private static View findNth(View v, int id, int[] left) {
        if (v.getId() == id && left[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findNth(g.getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- style flags and touch targets ----

    /**
     * Registers a child with style flags (e.g. 2 text, 16 image, 128 touch target).
     */
    public void setStyleFlags(View view, int flags) {
        if (view != null) {
            Integer old = styledViews.get(view);
            styledViews.put(view, old == null ? flags : old | flags);
        }
    }

    public void setStyleFlag(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void setLayoutFlag(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void setViewFlags(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void setViewStamp(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void applyViewFlag(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void applyViewType(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void applyViewStyle(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void registerViewEvent(View view, int flags) {
        setStyleFlags(view, flags);
    }

    public void registerDrawableView(View view, int flags) {
        setStyleFlags(view, flags);
    }

    /**
     * The registered touch target under the point (form coordinates), or null.
     */
    public View findViewAt(int x, int y) {
        for (Map.Entry<View, Integer> e : styledViews.entrySet()) {
            if ((e.getValue() & FLAG_TOUCH) != 0 && e.getKey().isShown() && containsInForm(e.getKey(), x, y)) {
                return e.getKey();
            }
        }
        return null;
    }

    public View findTouchTarget(int x, int y) {
        return findViewAt(x, y);
    }

    private boolean containsInForm(View v, int x, int y) {
        Rect r = new Rect();
        v.getDrawingRect(r);
        offsetDescendantRectToMyCoords(v, r);
        return r.contains(x, y);
    }

    /**
     * The visible child of the view that holds the point, given in the view's coordinates.
     */
    public View findChildAt(View parent, int x, int y) {
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup g = (ViewGroup) parent;
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            View child = g.getChildAt(i);
            if (child.getVisibility() == VISIBLE && contains(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    public View findTouchedChild(View parent, int x, int y) {
        return findChildAt(parent, x, y);
    }

    /**
     * Whether the point, in the coordinates of the view's parent, lies in the view.
     */
    public boolean contains(View view, int x, int y) {
        return view != null && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * The child of the flow layout under the point, given in the coordinates of the flow's parent.
     */
    public View findTouchedFlowChild(FlowLayout flow, int x, int y) {
        return findChildAt(flow, x - flow.getLeft(), y - flow.getTop());
    }

    public boolean isPointInView(View view, int x, int y) {
        return contains(view, x, y);
    }

    public boolean isTouchInView(View view, int x, int y) {
        return contains(view, x, y);
    }

    /** A view showing one item of the form. */
    public interface ItemView {
        void bindData(Object item);

        void setDataBound(boolean bound);
    }
}
