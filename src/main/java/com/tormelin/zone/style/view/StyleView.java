package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.tormelin.common.view.TabClickListener;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.view.TabItem;
import com.tormelin.common.view.TabSwitchListener;

import java.util.Arrays;

/**
 * A row of a style page: a top padding, a shell (frame) holding the row's form views, and a
 * divider under them. Row state (page shown, extended or not) is kept in the page's data through
 * the {@link StyleLayout}.
 */
public class StyleView extends LinearLayout {
    private final View topPaddingView;
    private final LinearLayout shellView;
    private final View dividerView;

    public StyleView(Context context) {
        this(context, null);
    }

    public StyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topPaddingView = new View(context);
        shellView = new LinearLayout(context);
        shellView.setOrientation(VERTICAL);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0x1F000000);
        addView(topPaddingView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(shellView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Adds a form view to the row; it learns its row.
     */
    public void addFormView(FormView view) {
        view.setStyleView(this);
        shellView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getFormViewCount() {
        return shellView.getChildCount();
    }

    public int getFormCount() {
        return getFormViewCount();
    }

    public FormView getFormView(int index) {
        View v = shellView.getChildAt(index);
        return v instanceof FormView ? (FormView) v : null;
    }

    public StyleLayout getStyleLayout() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof StyleLayout)) {
            p = p.getParent();
        }
        return (StyleLayout) p;
    }

    /**
     * The list the row is in, or null while it is not in one.
     */
    public StyleListView getListView() {
        ViewParent p = getParent();
        return p instanceof StyleListView ? (StyleListView) p : null;
    }

    private String key(String name) {
        StyleListView list = getListView();
        return name + "_" + (list == null ? -1 : list.getPositionForView(this));
    }

    /**
     * A value of this row in the page data; def when the row is not in a page.
     */
    public int getIntData(String name, int def) {
        StyleLayout layout = getStyleLayout();
        return layout == null ? def : layout.getIntData(key(name), def);
    }

    public int getInt(String name, int def) {
        return getIntData(name, def);
    }

    public int getIntValue(String name, int def) {
        return getIntData(name, def);
    }

    public void putInt(String name, int value) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            layout.putIntData(key(name), value);
        }
    }

    public boolean getBooleanState(String name, boolean def) {
        StyleLayout layout = getStyleLayout();
        return layout == null ? def : layout.getBooleanData(key(name), def);
    }

    public void setBooleanState(String name, boolean value) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            layout.putBooleanData(key(name), value);
        }
    }

    /**
     * Installs the tab strip of a form in this row: the tabs (trailing empty slots dropped), the
     * selected one and the listeners.
     */
    public void setTabs(TabGroup group, TabItem[] tabs, int selected, TabSwitchListener switchListener,
                        TabClickListener clickListener) {
        int count = 0;
        while (count < tabs.length && tabs[count] != null) {
            count++;
        }
        group.setTabs(Arrays.copyOf(tabs, count));
        group.setOnTabChangeListener(switchListener);
        group.setOnTabClickListener(clickListener);
        if (selected >= 0 && selected < count) {
            group.setSelectedTabIndex(selected, true);
        }
    }

    public void setDriverVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    public void setShellViewVisibility(int visibility) {
        shellView.setVisibility(visibility);
    }

    public boolean hasTopPadding() {
        return topPaddingView.getLayoutParams().height > 0;
    }

    public int getTopPadding() {
        return topPaddingView.getLayoutParams().height;
    }

    /**
     * Moves the row's content by the offset: a positive one adds top padding, a negative one pulls
     * the content up under the row above.
     */
    public void setTopPaddingViewWarp(int offset) {
        ViewGroup.LayoutParams lp = topPaddingView.getLayoutParams();
        lp.height = Math.max(0, offset);
        topPaddingView.setLayoutParams(lp);
        ((LayoutParams) shellView.getLayoutParams()).topMargin = Math.min(0, offset);
        shellView.requestLayout();
    }

    public void pause() {
        for (int i = 0; i < getFormViewCount(); i++) {
            FormView v = getFormView(i);
            if (v != null) {
                v.onPause();
            }
        }
    }

    public void resume() {
        for (int i = 0; i < getFormViewCount(); i++) {
            FormView v = getFormView(i);
            if (v != null) {
                v.onResume();
            }
        }
    }

    public void destroy() {
        for (int i = 0; i < getFormViewCount(); i++) {
            FormView v = getFormView(i);
            if (v != null) {
                v.release();
            }
        }
        shellView.removeAllViews();
    }
}
