/*
 * Builds a horizontal row of TextView tabs from Tab names, hands each one to the subclass through
 * addTabView, and keeps a single selected index. setTabs rebuilds the views and selects the first
 * tab without notifying. A tap goes through onTabClick to setSelectedTabIndex, which updates every
 * view's selected state and calls the listener only on a real change with notify set. The style
 * fields live on the group: each setter re-applies them to all existing tabs, and setTabs applies
 * them to new tabs, so style may be set before or after the tabs.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs of which one is selected. Tapping a tab selects it and tells the
 * {@link OnTabChangeListener}; the look of the tabs is set on the group and applies to all.
 */
public abstract class AbstractTabGroup extends LinearLayout {

    public static class Tab {
        public final String name;

        public Tab(String name) {
            this.name = name;
        }
    }

    public interface OnTabChangeListener {
        void onTabChanged(AbstractTabGroup group, int position);
    }

    /**
     * Starts empty, so restyle and setSelectedTabIndex do nothing before setTabs; a selectedIndex
     * of -1 means no tab is selected.
     */
    private TextView[] tabViews = new TextView[0];
    private int selectedIndex = -1;
    private OnTabChangeListener tabChangeListener;
    private float textSizeSp = 14;
    /**
     * Left, top, right and bottom in px, all zero until setTabPadding is called.
     */
    private int[] tabPadding = new int[4];
    private int tabGravity = Gravity.CENTER;
    private ColorStateList titleColors;
    private Drawable tabBackground;

    public AbstractTabGroup(Context context) {
        this(context, null);
    }

    public AbstractTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds the view of one tab to the group. */
    protected abstract void addTabView(TextView tabView, int position);

    public void setTabs(Tab[] tabs) {
        removeAllViews();
        tabViews = new TextView[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            // A null Tab entry gives a tab with no text instead of throwing.
            view.setText(tabs[i] != null ? tabs[i].name : null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabViews[i] = view;
            // Styling happens before addTabView, so the subclass receives a tab that is already
            // styled.
            styleTab(view);
            addTabView(view, i);
        }
        // The index is reset first so that selecting 0 counts as a change, and notify is false so
        // building tabs never reaches the listener; an empty array leaves -1.
        selectedIndex = -1;
        if (tabs.length > 0) {
            setSelectedTabIndex(0, false);
        }
    }

    /** Selects the tapped tab and reports a change. */
    protected void onTabClick(int position) {
        setSelectedTabIndex(position, true);
    }

    private void styleTab(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
        view.setGravity(tabGravity);
        if (titleColors != null) {
            view.setTextColor(titleColors);
        }
        // Each tab gets its own copy of the drawable from its constant state, mutated so state
        // changes on one tab do not show on the others; a drawable without a constant state is
        // skipped.
        if (tabBackground != null && tabBackground.getConstantState() != null) {
            view.setBackgroundDrawable(tabBackground.getConstantState().newDrawable().mutate());
        }
    }

    private void restyle() {
        for (TextView view : tabViews) {
            styleTab(view);
        }
    }

    /** Selects a tab; {@code notify} tells the listener when the selection changed. */
    public void setSelectedTabIndex(int index, boolean notify) {
        // An out-of-range index, including -1, is ignored and leaves the current selection
        // unchanged.
        if (index < 0 || index >= tabViews.length) {
            return;
        }
        // Selecting the tab that is already selected refreshes the selected states but sends no
        // callback.
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        if (changed && notify && tabChangeListener != null) {
            tabChangeListener.onTabChanged(this, index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public void setTabTextSize(int sp) {
        textSizeSp = sp;
        restyle();
    }

    public void setTabPadding(int left, int top, int right, int bottom) {
        tabPadding = new int[]{left, top, right, bottom};
        restyle();
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        restyle();
    }

    /**
     * A null list leaves each tab's current text colour as it is, because styleTab skips the
     * colour when it is null.
     */
    public void setTabTitleColorStateListResource(ColorStateList colors) {
        titleColors = colors;
        restyle();
    }

    public void setTabBackgroundDrawable(Drawable background) {
        tabBackground = background;
        restyle();
    }
}
